/*
 * Data of a "replay" message: an int level, a String array shared by reference, and a wait value
 * kept as a String rather than a number.
 */
package com.evvodor.chess.common.response;

public class ReplayRespose extends ResponseMessage {

	public ReplayRespose() {
		super();
	}

	private int level;
	private String[] replay;
	private String wait;

	public int getLevel() {
		return level;
	}

	public String[] getReplay() {
		return replay;
	}

	public String getWait() {
		return wait;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setReplay(String[] replay) {
		this.replay = replay;
	}

	public void setWait(String wait) {
		this.wait = wait;
	}

}
