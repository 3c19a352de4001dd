/*
 * Credentials from User plus a friend string, which is null until set.
 */
package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.User;

public class FriendsRequest extends User {
    private String friend;

    public String getFriend() {
        return friend;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }
}
