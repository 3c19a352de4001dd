/*
 * A username and password with plain accessors. The request classes extend it so each request
 * carries both, and ShopFragment copies them one by one into BuyCoinsRequest.
 */
package com.evvodor.chess.common.data;

/**
 * The signed-in account. It is sent whole as the socket "login" payload, and the request models
 * that carry only the credentials extend it.
 */
public class User {
    private String username, password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
