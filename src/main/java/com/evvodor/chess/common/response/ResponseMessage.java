/*
 * Base type of every reply class in this package except LastState, and the factory that turns
 * incoming JSON text into the right subclass. getMessage(String) reads the message field, trims it
 * and walks an equals chain of string tags. The first match picks the class that AppUtils.fromJson
 * receives along with the whole JSON text. An unknown tag yields null, so callers must check the
 * result before casting or using it.
 */
package com.evvodor.chess.common.response;

import com.evvodor.chess.common.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ResponseMessage implements Serializable {

	/**
	 * Holds the tag string. It is protected so subclasses can read it, and the static factory
	 * below dispatches on the same key in incoming JSON.
	 */
	protected String message;

	public String getMessage() {
		return message;
	}

	/**
	 * Static overload that shares the getter's name. It parses strJson: a malformed string or a
	 * missing message key makes org.json throw, and a fromJson failure also propagates through the
	 * throws clause. Matching is exact and case-sensitive after trimming, so " move " selects
	 * MoveResponse while "Move" falls through to null.
	 */
	public static ResponseMessage getMessage(String strJson) throws Exception {
		JSONObject jsonObject = new JSONObject(strJson);
		// getString fails when the key is absent, and trim removes surrounding whitespace before
		// the comparisons.
		String message = jsonObject.getString("message").trim();
		if (message == null)
			return null;
		else if (message.equals("login"))
			return AppUtils.fromJson(jsonObject.toString(),
					LoginMessage.class);
		else if (message.equals("chat"))
			return AppUtils.fromJson(jsonObject.toString(),
					ReciveChatMessage.class);
		else if (message.equals("gameover"))
			return AppUtils.fromJson(jsonObject.toString(),
					GameoverResponse.class);
		else if (message.equals("notuser"))
			return AppUtils.fromJson(jsonObject.toString(),
					NoUserOnline.class);
		else if (message.equals("joindot"))
			return AppUtils.fromJson(jsonObject.toString(),
					ChessJoinResponse.class);
		else if (message.equals("alertEnd"))
			return AppUtils.fromJson(jsonObject.toString(),
					AlertEndResponse.class);
		else if (message.equals("block"))
			return AppUtils.fromJson(jsonObject.toString(),
					BlockMessage.class);
		else if (message.equals("cancle"))
			return AppUtils.fromJson(jsonObject.toString(),
					CancleGameMessage.class);
		else if (message.equals("timeOutFindPlayer"))
			return AppUtils
					.fromJson(jsonObject.toString(),
							TimeOutFindPlayerResponse.class);
		else if (message.equals("cancleBeforYou"))
			return AppUtils.fromJson(
					jsonObject.toString(), CancleBeforYouMessage.class);
		else if (message.equals("unSupport"))
			return AppUtils.fromJson(
					jsonObject.toString(), UnSupportedMessage.class);
		else if (message.equals("oppCoinsAlert"))
			return AppUtils.fromJson(
					jsonObject.toString(), OppCoinsAlertResponse.class);
		else if (message.equals("cmd"))
			return AppUtils.fromJson(jsonObject.toString(),
					CommandMessage.class);
		else if (message.equals("noCoins"))
			return AppUtils.fromJson(jsonObject.toString(),
					NoCoinsMessage.class);
		else if (message.equals("changeRoom"))
			return AppUtils.fromJson(jsonObject.toString(),
					ChangeRoomMessage.class);
		else if (message.equals("disableChat"))
			return AppUtils.fromJson(
					jsonObject.toString(), DisableChatResponse.class);
		else if (message.equals("change"))
			return AppUtils.fromJson(
					jsonObject.toString(), ChangeRoundResponse.class);
		else if (message.equals("move"))
			return AppUtils.fromJson(jsonObject.toString(),
					MoveResponse.class);
		else if (message.equals("win"))
			return AppUtils.fromJson(jsonObject.toString(),
					WinResponse.class);
		else if (message.equals("end"))
			return AppUtils.fromJson(jsonObject.toString(),
					EndResponse.class);
		else if (message.equals("dChat"))
			return AppUtils.fromJson(
					jsonObject.toString(), DefaultChatReponse.class);
		else if (message.equals("nogame"))
			return AppUtils.fromJson(jsonObject.toString(),
					NoGameResponse.class);
		else if (message.equals("reJoin"))
			return AppUtils.fromJson(jsonObject.toString(),
					ReJoinResponse.class);
		else if (message.equals("loginchat"))
			return AppUtils.fromJson(jsonObject.toString(),
					ChatLoginResponse.class);
		else if (message.equals("joinChat"))
			return AppUtils.fromJson(jsonObject.toString(),
					JoinChatResponse.class);
		else if (message.equals("emoji"))
			return AppUtils.fromJson(jsonObject.toString(),
					EmojiReponse.class);
		else if (message.equals("replay"))
			return AppUtils.fromJson(jsonObject.toString(),
					ReplayRespose.class);
		else if (message.equals("noReplay"))
			return AppUtils.fromJson(jsonObject.toString(),
					NoReplayResponse.class);
		else if (message.equals("oppnetproblem"))
			return AppUtils.fromJson(
					jsonObject.toString(), OppDisconnectResponse.class);
		else
			return null;
	}

	/**
	 * Overwrites the tag, but this does not change which subclass the object is, because the
	 * factory only reads the tag from JSON text.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
}
