/*
 * Credentials from User plus a long id, which is 0 until set.
 */
package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.User;

public class GiftRequest extends User {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
