/*
 * chatId is 0 until set, which selects the first entry; nothing checks its range.
 */
package com.evvodor.chess.common.messages;

/**
 * Sent for a preset chat line ("dChat") and for an emoji ("emoji"); chatId is the index.
 */
public class DefaultChatMessage extends BaseMessage {
    private int chatId;

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }
}
