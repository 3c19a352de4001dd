/*
 * Plain snapshot of game state: scores, round, move flags, dice, a move-position array and a
 * remaining-time int. Unlike the reply classes it does not extend ResponseMessage, so it has no
 * message field and ResponseMessage.getMessage never returns it. It has the same state fields as
 * ChangeRoundResponse, without roomId, play and roundPlay and with remainTime added.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.data.Score;

import java.util.Map;

public class LastState {
    private Map<String, Score> scores;
    private String round;
    private boolean moved;
    private boolean canMove;
    private int dice;
    /**
     * The array is shared by reference through its getter and setter.
     */
    private boolean[] movePos;
    private boolean rollDice;
    private int remainTime;

    public int getDice() {
	return dice;
    }

    public boolean[] getMovePos() {
	return movePos;
    }

    public int getRemainTime() {
	return remainTime;
    }

    public String getRound() {
	return round;
    }

    public Map<String, Score> getScores() {
	return scores;
    }

    public boolean isCanMove() {
	return canMove;
    }

    public boolean isMoved() {
	return moved;
    }

    public boolean isRollDice() {
	return rollDice;
    }

    public void setCanMove(boolean canMove) {
	this.canMove = canMove;
    }

    public void setDice(int dice) {
	this.dice = dice;
    }

    public void setMovePos(boolean[] movePos) {
	this.movePos = movePos;
    }

    public void setMoved(boolean moved) {
	this.moved = moved;
    }

    public void setRemainTime(int remainTime) {
	this.remainTime = remainTime;
    }

    public void setRollDice(boolean rollDice) {
	this.rollDice = rollDice;
    }

    public void setRound(String round) {
	this.round = round;
    }

    public void setScores(Map<String, Score> scores) {
	this.scores = scores;
    }

}
