/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "login".
 */
package com.evvodor.chess.common.response;

public class LoginMessage extends ResponseMessage{

    public LoginMessage() {
        super();
    }

}
