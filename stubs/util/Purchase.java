// Stand-in for Purchase of the in-app billing (v3) helper: the purchased item and its token.
package util;

public class Purchase {
    private final String packageName, sku, token;
    private final long purchaseTime;

    /**
     * Built from fields, unlike the real class, which parses the store's JSON.
     */
    Purchase(String packageName, String sku, String token, long purchaseTime) {
        this.packageName = packageName;
        this.sku = sku;
        this.token = token;
        this.purchaseTime = purchaseTime;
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

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
