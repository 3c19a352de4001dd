/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "oppCoinsAlert".
 */
package com.evvodor.chess.common.response;

public class OppCoinsAlertResponse extends ResponseMessage {

	public OppCoinsAlertResponse() {
		super();
	}

}
