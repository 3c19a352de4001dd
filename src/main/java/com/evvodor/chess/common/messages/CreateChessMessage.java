/*
 * Message describing a game to create: the opponent's and own usernames, a wait string, a level
 * number and a version number. Level starts at 0 and the strings at null until their setters run.
 */
package com.evvodor.chess.common.messages;

public class CreateChessMessage extends BaseMessage {
   private String oppUsername;
   /**
    * Starts at 2, so every new message carries 2 unless setVersion replaces it.
    */
   private int version=2;
   private int level;

    public int getLevel() {
        return level;
    }
    private String wait, username;

    public String getOppUsername() {
        return oppUsername;
    }

    public String getWait() {
        return wait;
    }

    public void setWait(String wait) {
        this.wait = wait;
    }

    public void setOppUsername(String oppUsername) {
        this.oppUsername = oppUsername;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getVersion() {
        return version;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
