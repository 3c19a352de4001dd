/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "notuser".
 */
package com.evvodor.chess.common.response;

public class NoUserOnline extends ResponseMessage {

    public NoUserOnline() {
        super();
    }

}
