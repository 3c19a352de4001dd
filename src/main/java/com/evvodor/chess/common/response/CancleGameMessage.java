/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "cancle".
 */
package com.evvodor.chess.common.response;

public class CancleGameMessage extends ResponseMessage {

	public CancleGameMessage() {
		super();
	}

}
