/*
 * Four strings sent together: username, password, chatState and random. A chat state or random
 * value must be turned into text by the caller, and unset fields stay null.
 */
package com.evvodor.chess.common.model;

public class SaveSettings {
    private String username,password,chatState,random;

    public String getChatState() {
        return chatState;
    }

    public String getPassword() {
        return password;
    }

    public String getRandom() {
        return random;
    }

    public String getUsername() {
        return username;
    }

    public void setChatState(String chatState) {
        this.chatState = chatState;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
