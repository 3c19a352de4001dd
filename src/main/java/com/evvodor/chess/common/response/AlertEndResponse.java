/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "alertEnd".
 */
package com.evvodor.chess.common.response;

public class AlertEndResponse extends ResponseMessage {

	public AlertEndResponse() {
		super();
	}

}
