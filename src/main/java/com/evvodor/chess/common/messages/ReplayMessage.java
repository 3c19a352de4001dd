/*
 * Message whose only field defaults to the text "replay"; setMess may replace it.
 */
package com.evvodor.chess.common.messages;

public class ReplayMessage extends BaseMessage {
    private String mess="replay";

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }
}
