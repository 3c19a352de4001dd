/*
 * Message with two integers, id and play, both 0 until set; the class places no range on either.
 */
package com.evvodor.chess.common.messages;

public class MoveMessage extends BaseMessage {
    private int id;
    private int play;

    public int getId() {
        return id;
    }

    public int getPlay() {
        return play;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPlay(int play) {
        this.play = play;
    }
}
