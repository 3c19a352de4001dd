/*
 * Reply with a list of users under the field frinds and a coin count wrapped in the nested Coins
 * type. The value is a string inside an object, so reading it takes getCoins().getCoins(), which
 * throws NullPointerException if the outer object is null.
 */
package com.evvodor.chess.common.model;

import com.evvodor.chess.common.data.UserInformation;

import java.util.List;

public class FriendsResponse {
    private List<UserInformation> frinds;
    private Coins coins;

    public static class Coins{
        private String coins;

        public String getCoins() {
            return coins;
        }

        public void setCoins(String coins) {
            this.coins = coins;
        }
    }

    public Coins getCoins() {
        return coins;
    }

    public List<UserInformation> getFrinds() {
        return frinds;
    }

    public void setCoins(Coins coins) {
        this.coins = coins;
    }

    public void setFrinds(List<UserInformation> frinds) {
        this.frinds = frinds;
    }
}
