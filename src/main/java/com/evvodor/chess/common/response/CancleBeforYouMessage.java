/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value "cancleBeforYou".
 */
package com.evvodor.chess.common.response;

public class CancleBeforYouMessage extends ResponseMessage {

}
