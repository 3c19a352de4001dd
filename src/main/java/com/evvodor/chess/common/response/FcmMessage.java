/*
 * Serializable data holder that pairs scores, room and round strings, and avatar and profile-image
 * maps with an int type.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.data.Score;

import java.io.Serializable;
import java.util.Map;

public class FcmMessage extends ResponseMessage implements Serializable {

    /**
     * Starts at 0 for every new instance, and only setType changes it.
     */
    private int type = 0;

    private Map<String, Score> scores;
    private String room;
    private String round;
    /**
     * The maps are kept by reference, not copied, and stay null until their setters run, so
     * readers must allow for null.
     */
    private Map<String, String> avatars;
    private Map<String, String> profileimages;

    /**
     * Leaves every field except type at null.
     */
    public FcmMessage() {
    }

    public Map<String, String> getAvatars() {
	return avatars;
    }

    public Map<String, String> getProfileimages() {
	return profileimages;
    }

    public String getRoom() {
	return room;
    }

    public String getRound() {
	return round;
    }

    public Map<String, Score> getScores() {
	return scores;
    }

    public int getType() {
	return type;
    }

    public void setAvatars(Map<String, String> avatars) {
	this.avatars = avatars;
    }

    public void setProfileimages(Map<String, String> profileimages) {
	this.profileimages = profileimages;
    }

    public void setRoom(String room) {
	this.room = room;
    }

    public void setRound(String round) {
	this.round = round;
    }

    public void setScores(Map<String, Score> scores) {
	this.scores = scores;
    }

    public void setType(int type) {
	this.type = type;
    }

}
