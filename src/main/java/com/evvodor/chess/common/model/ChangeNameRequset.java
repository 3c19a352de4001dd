/*
 * Credentials from User plus a display name and an avatar number. An unset avatar is 0, which is
 * not negative, so keeping the current avatar needs an explicit negative value.
 */
package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.User;

/**
 * A negative avatar leaves the avatar as it is.
 */
public class ChangeNameRequset extends User {
    private String name;
    private int avatar;

    public String getName() {
        return name;
    }

    public int getAvatar() {
        return avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAvatar(int avatar) {
        this.avatar = avatar;
    }
}
