/*
 * Purchase details: package name, sku and token strings and a purchase time held as a long. The
 * strings start null and the time 0; nothing here links or checks these values or fixes the time's
 * unit.
 */
package com.evvodor.chess.common.model;

public class Pay {
    private String packageName,
    sku,token;
    private long purchaseTime;

    public String getPackageName() {
        return packageName;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
