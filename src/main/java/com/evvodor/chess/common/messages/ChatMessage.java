/*
 * Message holding one chat text, which starts as an empty string rather than null.
 */
package com.evvodor.chess.common.messages;

public class ChatMessage extends BaseMessage {
    public String getChatText() {
        return chatText;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    private String chatText = "";
}
