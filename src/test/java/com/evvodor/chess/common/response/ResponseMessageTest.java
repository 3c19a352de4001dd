/*
 * Plain JUnit tests for ResponseMessage.getMessage, which parses a server JSON string and returns
 * the response subclass chosen by its "message" tag. A join reply and a move reply are checked
 * field by field, and an unknown tag gives null.
 */
package com.evvodor.chess.common.response;

import app.arabic.Side;

import org.junit.Test;

import static org.junit.Assert.*;

public class ResponseMessageTest {

    @Test
    public void joinReplyBecomesChessJoinResponse() throws Exception {
        ResponseMessage m = ResponseMessage.getMessage("{\"message\":\"joindot\",\"roomId\":\"r1\",\"fen\":\"startpos\",\"allTime\":600,"
                + "\"extra\":1,\"scores\":{\"ali\":{\"name\":\"Ali\",\"colorMohre\":\"Black\",\"grade\":3,\"emoji\":true}}}");
        ChessJoinResponse join = (ChessJoinResponse) m;
        assertEquals("r1", join.getRoomId());
        assertEquals(600, join.getAllTime());
        // The colorMohre text "Black" becomes Side.Black, while the number grade 3 is read back as
        // the string "3".
        assertEquals(Side.Black, join.getScores().get("ali").getColorMohre());
        assertEquals("3", join.getScores().get("ali").getGrade());
        assertTrue(join.getScores().get("ali").isEmoji());
    }

    @Test
    public void moveReplyBecomesMoveResponse() throws Exception {
        // The tag is " move " with spaces around it and still yields a MoveResponse.
        MoveResponse move = (MoveResponse) ResponseMessage.getMessage("{\"message\":\" move \",\"username\":\"sara\",\"from\":\"e7\",\"to\":\"e8\","
                + "\"promotion\":\"q\",\"turn\":\"w\",\"captures\":{\"sara\":[\"p\"]},\"times\":{\"sara\":41}}");
        assertEquals("e8", move.getTo());
        assertEquals("q", move.getPromotion());
        // The turn "w" becomes Side.White through getMohreColor.
        assertEquals(Side.White, move.getMohreColor());
        assertEquals("p", move.getCaptures().get("sara").get(0));
        // captures maps each username to a list of piece letters, and times maps it to a number,
        // 41 here.
        assertEquals(41, (int) move.getTimes().get("sara"));
    }

    @Test
    public void unknownTagGivesNull() throws Exception {
        // A tag with no known response type gives null, not an exception.
        assertNull(ResponseMessage.getMessage("{\"message\":\"dance\"}"));
    }
}
