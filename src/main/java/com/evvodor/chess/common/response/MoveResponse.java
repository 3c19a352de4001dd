/*
 * Data of a "move" message, which ResponseMessage.getMessage maps to this class. It holds from and
 * to strings, the fen text, the turn, a promotion string, and per-key captures and times. Apart
 * from getMohreColor, every method just stores or returns a field.
 */
package com.evvodor.chess.common.response;

import java.util.List;
import java.util.Map;

import app.arabic.Side;

public class MoveResponse extends ResponseMessage {

    public MoveResponse() {
        super();
    }

    private Map<String, List<String>> captures;
    private String from;
    private String to;
    private String fen;
    private String turn;
    private String promotion;
    private int play;
    private String username;
    private Map<String, Integer> times;

    /**
     * Maps turn to a Side by exact match: "w" gives White, and any other value, such as "b", "W"
     * or "", gives Black. A null turn throws NullPointerException.
     */
    public Side getMohreColor() {
        return turn.equals("w") ? Side.White : Side.Black;
    }

    public Map<String, List<String>> getCaptures() {
        return captures;
    }

    public String getFen() {
        return fen;
    }

    public String getFrom() {
        return from;
    }

    public int getPlay() {
        return play;
    }

    public String getPromotion() {
        return promotion;
    }

    public Map<String, Integer> getTimes() {
        return times;
    }

    public String getTo() {
        return to;
    }

    public String getTurn() {
        return turn;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Returns the same String as getTurn even though it uses the is-prefix.
     */
    public String isTurn() {
        return turn;
    }

    public void setCaptures(Map<String, List<String>> captures) {
        this.captures = captures;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setTimes(Map<String, Integer> times) {
        this.times = times;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTurn(String turn) {
        this.turn = turn;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
