/*
 * Data of a "reJoin" message, which ResponseMessage.getMessage maps to this class. It holds
 * captures, the fen text, the room id, the remaining time and the last move as a nested Move.
 * Every accessor stores or returns its field unchanged.
 */
package com.evvodor.chess.common.response;

import java.util.List;
import java.util.Map;

public class ReJoinResponse extends ResponseMessage {

    public ReJoinResponse() {
        super();
    }

    private Map<String, List<String>> captures;
    private String fen;
    private String roomId;
    /**
     * Null until setLastMove is called, so callers must check it before reading from, to or
     * promotion.
     */
    private Move lastMove;
    private int remainTime;

    public Map<String, List<String>> getCaptures() {
        return captures;
    }

    public String getFen() {
        return fen;
    }

    public Move getLastMove() {
        return lastMove;
    }

    public int getRemainTime() {
        return remainTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setCaptures(Map<String, List<String>> captures) {
        this.captures = captures;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public void setLastMove(Move lastMove) {
        this.lastMove = lastMove;
    }

    public void setRemainTime(int remainTime) {
        this.remainTime = remainTime;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Declared static, so it can be created without a ReJoinResponse instance. It holds three
     * strings and no logic.
     */
    public static class Move {

        private String from;
        private String promotion;
        private String to;

        public String getFrom() {
            return from;
        }

        public String getPromotion() {
            return promotion;
        }

        public String getTo() {
            return to;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public void setPromotion(String promotion) {
            this.promotion = promotion;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }
}
