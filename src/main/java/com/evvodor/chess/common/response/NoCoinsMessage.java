/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "noCoins".
 */
package com.evvodor.chess.common.response;

public class NoCoinsMessage extends ResponseMessage {

	public NoCoinsMessage() {
		super();
	}

}
