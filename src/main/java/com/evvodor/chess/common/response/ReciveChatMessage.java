/*
 * Chat entry of a "chat" message, which ResponseMessage.getMessage maps to this class. It holds
 * the sender id, username, name, avatar and profile image, along with the text, the room and an
 * enter flag. Each setter stores its argument and each getter returns it, with no checks on any
 * value.
 */
package com.evvodor.chess.common.response;

public class ReciveChatMessage extends ResponseMessage {

	public ReciveChatMessage() {
		super();
	}

	private String id;
	private String username;
	private String profileimage;
	private String chatText;
	private String name;
	private String avatar;
	private String room;
	/**
	 * Defaults to false, while the String fields default to null.
	 */
	private boolean enter;

	public String getAvatar() {
		return avatar;
	}

	public String getChatText() {
		return chatText;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProfileimage() {
		return profileimage;
	}

	public String getRoom() {
		return room;
	}

	public String getUsername() {
		return username;
	}

	public boolean isEnter() {
		return enter;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
	}

	public void setEnter(boolean enter) {
		this.enter = enter;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProfileimage(String profileimage) {
		this.profileimage = profileimage;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
