/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "unSupport".
 */
package com.evvodor.chess.common.response;

public class UnSupportedMessage extends ResponseMessage {

	public UnSupportedMessage() {
		super();
	}

}
