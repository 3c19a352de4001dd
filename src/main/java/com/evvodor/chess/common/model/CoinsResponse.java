/*
 * Coin balance held as a string; protected so BuyCoinsResponse inherits it.
 */
package com.evvodor.chess.common.model;

public class CoinsResponse {
    protected String coins;

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

}
