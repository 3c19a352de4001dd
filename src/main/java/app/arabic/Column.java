/*
 * A file's index is its ordinal, and its letter is 'a' plus that ordinal. For example, C gives 2
 * and "c".
 */
package app.arabic;

/**
 * The eight files of the board, left to right. toString gives the file letter, "a" to "h", as
 * square names are sent to the server.
 */
public enum Column {
	A, B, C, D, E, F, G, H;

	public int getValue() {
		return ordinal();
	}

	@Override
	public String toString() {
		return String.valueOf((char) ('a' + ordinal()));
	}
}
