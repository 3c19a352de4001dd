/*
 * Credentials from User plus a chat state string, which is null until set.
 */
package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.User;

public class ChatState extends User {
    private String chatState;

    public String getChatState() {
        return chatState;
    }

    public void setChatState(String chatState) {
        this.chatState = chatState;
    }
}
