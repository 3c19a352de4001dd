/*
 * Adds a room id to BaseMessage; the id stays null until it is set.
 */
package com.evvodor.chess.common.messages;

public class ReconnectMessage extends BaseMessage {
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
