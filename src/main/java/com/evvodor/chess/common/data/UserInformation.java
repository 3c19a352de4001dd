/*
 * Every field is a String, including the rate and the flags, so the flags are compared as text
 * rather than as booleans. Keys missing from a reply leave their field null. AppUtils.getUsernames
 * reads an array of these from preferences through a mapper that skips unknown keys, and it uses
 * only the username.
 */
package com.evvodor.chess.common.data;

/**
 * A player's public profile as the server sends it in the profile, friends and last-played
 * replies. chat_state and randomgame are "1" or "0".
 */
public class UserInformation {
    private String username, name, avatar, profileimage, rate, chat_state, randomgame;

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProfileimage() {
        return profileimage;
    }

    public String getRate() {
        return rate;
    }

    public String getChat_state() {
        return chat_state;
    }

    public String getRandomgame() {
        return randomgame;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setProfileimage(String profileimage) {
        this.profileimage = profileimage;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setChat_state(String chat_state) {
        this.chat_state = chat_state;
    }

    public void setRandomgame(String randomgame) {
        this.randomgame = randomgame;
    }
}
