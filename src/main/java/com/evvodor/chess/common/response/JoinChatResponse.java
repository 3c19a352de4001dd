/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "joinChat".
 */
package com.evvodor.chess.common.response;

public class JoinChatResponse extends ResponseMessage {

	public JoinChatResponse() {
		super();
	}

}
