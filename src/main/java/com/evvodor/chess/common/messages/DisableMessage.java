/*
 * Message whose only field defaults to the text "dis"; setMess may replace it.
 */
package com.evvodor.chess.common.messages;

public class DisableMessage extends BaseMessage {
    private String mess="dis";

    public String getMess() {
        return mess;
    }

    public void setMess(String mess) {
        this.mess = mess;
    }
}
