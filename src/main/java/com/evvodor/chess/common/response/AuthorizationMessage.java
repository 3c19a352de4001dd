/*
 * Fieldless reply type that carries only the inherited message text.
 */
package com.evvodor.chess.common.response;

public class AuthorizationMessage extends ResponseMessage{

    public AuthorizationMessage() {
        super();
    }

}
