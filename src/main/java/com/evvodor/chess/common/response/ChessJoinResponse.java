/*
 * Holds the data of a "joindot" message, the tag ResponseMessage.getMessage maps to this class. It
 * groups per-player maps for avatars, profile images and scores with room, timer and chat
 * settings. No method checks or derives anything: each setter stores its argument and each getter
 * returns it.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.data.Score;

import java.util.Map;

public class ChessJoinResponse extends ResponseMessage {

    public ChessJoinResponse() {
        super();
    }

    private boolean timerEnable;
    private int allTime;
    /**
     * Both avatars and profileimages map a String key to a String value. Like scores, the stored
     * map is the caller's own object rather than a copy, and it is null until set.
     */
    private Map<String, String> avatars;
    private Map<String, String> profileimages;
    private Map<String, Score> scores;
    private String roomId;
    private int play;
    /**
     * Kept as raw text; nothing in this class parses or validates it.
     */
    private String fen;
    private int maxWait;
    /**
     * The three chat flags are independent booleans that start false, and no code here ties
     * canChat to enableChat or defaultChat.
     */
    private boolean canChat;
    private boolean enableChat;
    private boolean defaultChat;

    public int getAllTime() {
        return allTime;
    }

    public Map<String, String> getAvatars() {
        return avatars;
    }

    public String getFen() {
        return fen;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public int getPlay() {
        return play;
    }

    public Map<String, String> getProfileimages() {
        return profileimages;
    }

    public String getRoomId() {
        return roomId;
    }

    public Map<String, Score> getScores() {
        return scores;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public boolean isDefaultChat() {
        return defaultChat;
    }

    public boolean isEnableChat() {
        return enableChat;
    }

    public boolean isTimerEnable() {
        return timerEnable;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public void setAvatars(Map<String, String> avatars) {
        this.avatars = avatars;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public void setDefaultChat(boolean defaultChat) {
        this.defaultChat = defaultChat;
    }

    public void setEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setProfileimages(Map<String, String> profileimages) {
        this.profileimages = profileimages;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setScores(Map<String, Score> scores) {
        this.scores = scores;
    }

    public void setTimerEnable(boolean timerEnable) {
        this.timerEnable = timerEnable;
    }

}
