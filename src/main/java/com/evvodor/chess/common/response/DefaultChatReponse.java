/*
 * Reply built for the message value "dChat". It pairs a username with an int chatId, both stored
 * and returned as given.
 */
package com.evvodor.chess.common.response;

public class DefaultChatReponse extends ResponseMessage {

	public DefaultChatReponse() {
		super();
	}

	private String username;
	private int chatId;

	public int getChatId() {
		return chatId;
	}

	public String getUsername() {
		return username;
	}

	public void setChatId(int chatId) {
		this.chatId = chatId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
