/*
 * Sign-up details with plain accessors; it does not extend User and holds no password. Being
 * Serializable lets it go into an Intent extra whole, and its fields are only Strings and an int,
 * which serialize as they are. An unset userType is 0, which matches neither 1 nor 2.
 */
package com.evvodor.chess.common.model;

import java.io.Serializable;

/**
 * userType is 1 for a Google account and 2 for a guest. It travels as an Intent extra.
 */
public class SignUpRequset implements Serializable {
    private String email, name, username, profileImage;
    private int userType;

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public int getUserType() {
        return userType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
