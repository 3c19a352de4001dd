/*
 * Payload of a "cmd" message, which ResponseMessage.getMessage maps to this class. It pairs scores
 * and round with a from/to pair of ints, an Integer list and a TouchAction, all stored and
 * returned without checks.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.controls.TouchAction;
import com.evvodor.chess.common.data.Score;

import java.util.List;
import java.util.Map;

public class CommandMessage extends ResponseMessage {

    public CommandMessage() {
        super();
    }

    private Map<String, Score> scores;
    private String droomId;
    private String lastMoveUser;
    private String round;
    /**
     * The list reference is stored as given and is null until set, so callers that iterate it must
     * allow for null.
     */
    private List<Integer> alias;
    /**
     * Until they are set, from and to read 0, which cannot be told apart from an explicit 0.
     */
    private int from;
    private int to;
    private TouchAction touchMode;

    public List<Integer> getAlias() {
        return alias;
    }

    public String getDroomId() {
        return droomId;
    }

    public int getFrom() {
        return from;
    }

    public String getLastMoveUser() {
        return lastMoveUser;
    }

    public String getRound() {
        return round;
    }

    public Map<String, Score> getScores() {
        return scores;
    }

    public int getTo() {
        return to;
    }

    public TouchAction getTouchMode() {
        return touchMode;
    }

    public void setAlias(List<Integer> alias) {
        this.alias = alias;
    }

    public void setDroomId(String droomId) {
        this.droomId = droomId;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setLastMoveUser(String lastMoveUser) {
        this.lastMoveUser = lastMoveUser;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public void setScores(Map<String, Score> scores) {
        this.scores = scores;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public void setTouchMode(TouchAction touchMode) {
        this.touchMode = touchMode;
    }

}
