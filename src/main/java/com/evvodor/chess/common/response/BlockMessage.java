/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "block".
 */
package com.evvodor.chess.common.response;

public class BlockMessage extends ResponseMessage {

}
