/*
 * A checked exception, so every caller of parseFen must handle a rejected string.
 */
package chess;

/**
 * Thrown by FenUtil.parseFen for a string that is not a FEN position.
 */
public class FenParseException extends Exception {
    public FenParseException(String message) {
        super(message);
    }
}
