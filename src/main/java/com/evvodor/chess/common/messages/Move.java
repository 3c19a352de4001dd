/*
 * All three fields are final and set only in the constructor, and there are no setters, so a move
 * cannot change after it is built.
 */
package com.evvodor.chess.common.messages;

/**
 * The local player's move as sent to the server, e.g. "e7", "e8", "q" (promotion may be null).
 */
public class Move extends BaseMessage {
    private final String from, to, promotion;

    public Move(String from, String to, String promotion) {
        this.from = from;
        this.to = to;
        this.promotion = promotion;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getPromotion() {
        return promotion;
    }
}
