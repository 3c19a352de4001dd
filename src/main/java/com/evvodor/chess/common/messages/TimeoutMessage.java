/*
 * Message pairing a username with an integer play value; the string stays null and the number 0
 * until their setters are called.
 */
package com.evvodor.chess.common.messages;

public class TimeoutMessage extends BaseMessage {
    private int play;
    private String username;

    public int getPlay() {
        return play;
    }

    public String getUsername() {
        return username;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
