/*
 * Pairs a username and password with one integer setting; the strings start null and setting
 * starts 0, which cannot be told apart from an explicitly set 0.
 */
package com.evvodor.chess.common.model;

public class SettingState {
    private String username,password;
    private int setting;

    public String getPassword() {
        return password;
    }

    public int getSetting() {
        return setting;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
