/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "nogame".
 */
package com.evvodor.chess.common.response;

public class NoGameResponse extends ResponseMessage {

	public NoGameResponse() {
		super();
	}

}
