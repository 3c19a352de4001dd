/*
 * Shop reply holding an array of sale items and a coin count wrapped in Coin. Each Item has sku
 * and type strings plus integer price and coins values, all null or 0 until set.
 */
package com.evvodor.chess.common.model;

public class ShopRepsone {
    /**
     * An array rather than a list, null until setItems is called; the getter returns this same
     * array, so writing into it changes the stored items.
     */
    private Item[] items;
private Coin coins;

    public static class Item{
        private String sku;
        private int price,
                coins;
        private String type;

        public int getCoins() {
            return coins;
        }

        public int getPrice() {
            return price;
        }

        public String getSku() {
            return sku;
        }

        public String getType() {
            return type;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
    /**
     * Wraps one int; unlike FriendsResponse.Coins, the count here is numeric rather than a string.
     */
    public static class Coin{
        private int coins;

        public int getCoins() {
            return coins;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }
    }

    public Coin getCoins() {
        return coins;
    }

    public Item[] getItems() {
        return items;
    }

    public void setCoins(Coin coins) {
        this.coins = coins;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }
}
