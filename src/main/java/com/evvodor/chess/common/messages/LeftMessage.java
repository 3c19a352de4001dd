/*
 * Message with one text field defaulting to "l", replaceable by setL.
 */
package com.evvodor.chess.common.messages;

public class LeftMessage extends BaseMessage {
    private String l="l";

    public String getL() {
        return l;
    }

    public void setL(String l) {
        this.l = l;
    }
}
