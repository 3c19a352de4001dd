/*
 * Message with a chat text and its sender's name; unlike ChatMessage, both fields start as null
 * until set.
 */
package com.evvodor.chess.common.messages;

public class ClientSendChatMessage extends BaseMessage {
    private String chat,sender;

    public String getChat() {
        return chat;
    }

    public String getSender() {
        return sender;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
