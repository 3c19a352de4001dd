/*
 * Carries the state sent with a "change" message, which ResponseMessage.getMessage maps to this
 * class. Every field is a plain getter and setter pair with no checks.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.data.Score;

import java.util.Map;

public class ChangeRoundResponse extends ResponseMessage {

	public ChangeRoundResponse() {
		super();
	}

	private String round;
	private boolean moved;
	private boolean canMove;
	/**
	 * Keyed by String. The setter stores the caller's map itself, so later changes to that map
	 * show through getScores.
	 */
	private Map<String, Score> scores;
	/**
	 * Until they are set, dice, roundPlay and play hold Java's default 0, and the booleans hold
	 * false.
	 */
	private int dice;
	/**
	 * The setter keeps the given array and the getter hands it back uncopied, so both share one
	 * reference; it stays null until set.
	 */
	private boolean[] movePos;
	private String roomId;
	private boolean rollDice;
	private int roundPlay;
	private int play;

	public int getDice() {
		return dice;
	}

	public boolean[] getMovePos() {
		return movePos;
	}

	public int getPlay() {
		return play;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getRound() {
		return round;
	}

	public int getRoundPlay() {
		return roundPlay;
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

	public void setPlay(int play) {
		this.play = play;
	}

	public void setRollDice(boolean rollDice) {
		this.rollDice = rollDice;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setRound(String round) {
		this.round = round;
	}

	public void setRoundPlay(int roundPlay) {
		this.roundPlay = roundPlay;
	}

	public void setScores(Map<String, Score> scores) {
		this.scores = scores;
	}

}
