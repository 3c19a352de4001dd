package com.evvodor.chess.common.response;

/**
 * A tag the program reads but does not act on; it carries only the inherited tag.
 */
public class ChangeRoomMessage extends ResponseMessage {
}
