/*
 * Result data of a "gameover" message, which ResponseMessage.getMessage maps to this class. Flags
 * for timeout, checkmate, stalemate, leaderboard and byLeft sit beside two int counts, a winner
 * name and a GameResult.
 */
package com.evvodor.chess.common.response;

public class GameoverResponse extends ResponseMessage {

	public GameoverResponse() {
		super();
	}

	private String turn;
	private boolean timeout;
	/**
	 * The explicit false matches the default that the other boolean fields get, so all five flags
	 * start false.
	 */
	private boolean checkmate = false;
	private boolean stalemate = false;
	private int incoming;
	private int points;
	private boolean leaderboard;
	private boolean byLeft;
	/**
	 * Null until setResult is called, because enum fields have no default constant; callers that
	 * switch on it must check for null first.
	 */
	private GameResult result;
	private String winner;

	public int getIncoming() {
		return incoming;
	}

	public int getPoints() {
		return points;
	}

	public GameResult getResult() {
		return result;
	}

	public String getTurn() {
		return turn;
	}

	public String getWinner() {
		return winner;
	}

	public boolean isByLeft() {
		return byLeft;
	}

	public boolean isCheckmate() {
		return checkmate;
	}

	public boolean isLeaderboard() {
		return leaderboard;
	}

	public boolean isStalemate() {
		return stalemate;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setByLeft(boolean byLeft) {
		this.byLeft = byLeft;
	}

	public void setCheckmate(boolean checkmate) {
		this.checkmate = checkmate;
	}

	public void setIncoming(int incoming) {
		this.incoming = incoming;
	}

	public void setLeaderboard(boolean leaderboard) {
		this.leaderboard = leaderboard;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setResult(GameResult result) {
		this.result = result;
	}

	public void setStalemate(boolean stalemate) {
		this.stalemate = stalemate;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public void setTurn(String turn) {
		this.turn = turn;
	}

	public void setWinner(String winner) {
		this.winner = winner;
	}

	/**
	 * Holds exactly two constants, so any code that matches by name must use Equal or NoEqual with
	 * the same case.
	 */
	public enum GameResult {
		Equal, NoEqual
	}
}
