/*
 * Purchase reply that adds an error code, a result flag and package name, sku and token strings to
 * the coins string inherited from CoinsResponse.
 */
package com.evvodor.chess.common.model;

public class BuyCoinsResponse extends CoinsResponse {
    private int err;
    private String packageName, sku, token;
    /**
     * Defaults to false and err to 0, so a response that was never filled in reads as unsuccessful
     * with code 0.
     */
    private boolean result;

    public int getErr() {
        return err;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public boolean isResult() {
        return result;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
