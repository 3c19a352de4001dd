/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "disableChat".
 */
package com.evvodor.chess.common.response;

public class DisableChatResponse extends ResponseMessage {

	public DisableChatResponse() {
		super();
	}

}
