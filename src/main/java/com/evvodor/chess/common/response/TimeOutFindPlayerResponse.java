/*
 * Fieldless reply that ResponseMessage.getMessage builds for the message value
 * "timeOutFindPlayer".
 */
package com.evvodor.chess.common.response;

public class TimeOutFindPlayerResponse extends ResponseMessage {

	public TimeOutFindPlayerResponse() {
		super();
	}

}
