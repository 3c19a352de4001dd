/*
 * Data of a "win" message: a username with three ints, stageId, win and coins, each 0 until set.
 * The accessors store and return values unchanged.
 */
package com.evvodor.chess.common.response;

public class WinResponse extends ResponseMessage {

	public WinResponse() {
		super();
	}

	private int stageId;
	private String username;
	private int win;
	private int coins;

	public int getCoins() {
		return coins;
	}

	public int getStageId() {
		return stageId;
	}

	public String getUsername() {
		return username;
	}

	public int getWin() {
		return win;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setStageId(int stageId) {
		this.stageId = stageId;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWin(int win) {
		this.win = win;
	}

}
