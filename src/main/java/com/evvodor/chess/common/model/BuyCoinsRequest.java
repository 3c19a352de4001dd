/*
 * Request holding a username, password and a pay string for a coin purchase; all three start null
 * and are stored exactly as given, without checks.
 */
package com.evvodor.chess.common.model;

public class BuyCoinsRequest {
    private String password, pay, username;

    public String getPassword() {
        return password;
    }

    public String getPay() {
        return pay;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
