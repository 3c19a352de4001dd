/*
 * Reply built for the message value "emoji". It holds a username and two ints, stageId and emoji,
 * each 0 until set.
 */
package com.evvodor.chess.common.response;

public class EmojiReponse extends ResponseMessage {

	public EmojiReponse() {
		super();
	}

	private String username;
	private int stageId;
	private int emoji;

	public int getEmoji() {
		return emoji;
	}

	public int getStageId() {
		return stageId;
	}

	public String getUsername() {
		return username;
	}

	public void setEmoji(int emoji) {
		this.emoji = emoji;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
