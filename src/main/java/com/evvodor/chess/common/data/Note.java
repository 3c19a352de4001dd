/*
 * Plain holder with a getter and setter per field and no checks; title and body may be null, and
 * time stays 0 until it is set.
 */
package com.evvodor.chess.common.data;

/**
 * A row of the note table: a push message kept for the notifications screen.
 */
public class Note {
    private String title, body;
    private long time;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
