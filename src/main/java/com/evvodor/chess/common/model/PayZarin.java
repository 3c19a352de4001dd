/*
 * Two-string request pairing an sku with a username; both are null until set and neither is
 * checked.
 */
package com.evvodor.chess.common.model;

public class PayZarin {
    private String sku,username;

    public String getSku() {
        return sku;
    }

    public String getUsername() {
        return username;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
