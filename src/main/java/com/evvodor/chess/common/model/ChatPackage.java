/*
 * Chat permission state: whether chatting is allowed, whether the user is blocked, and two integer
 * counts named remianDate and hourBlock. The flags start false and the counts 0; the spelling
 * remianDate carries into its getter and setter names.
 */
package com.evvodor.chess.common.model;

public class ChatPackage {
    private boolean canChat, block;
    private int remianDate, hourBlock;

    public int getHourBlock() {
        return hourBlock;
    }

    public int getRemianDate() {
        return remianDate;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public void setHourBlock(int hourBlock) {
        this.hourBlock = hourBlock;
    }

    public void setRemianDate(int remianDate) {
        this.remianDate = remianDate;
    }
}
