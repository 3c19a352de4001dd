/*
 * Adds a username to the inherited tag; it is null when the reply has none.
 */
package com.evvodor.chess.common.response;

public class NoReplayResponse extends ResponseMessage {
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
