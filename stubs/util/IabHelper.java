// Stand-in for IabHelper, the in-app billing (v3) helper of Cafe Bazaar and Google Play: no store app here, so setup succeeds and every purchase ends cancelled, unpaid; only a test's own setPaidForTest call makes it paid.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static boolean paidForTest;
    private final String packageName;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key is ignored; the real helper uses it to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
        packageName = context.getPackageName();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Succeeds at once; the real helper binds the store's billing service and can fail without
        // it.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The store's purchase screen is not here: the flow answers at once, cancelled by the user unless a
     * test has set it paid. A paid purchase carries a token that no store issued.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (paidForTest) {
            long now = System.currentTimeMillis();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(packageName, sku, "test-token-" + now, now));
        } else
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    }

    /**
     * The flow above never leaves a purchase waiting for the store's screen, so no result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * No store connection to release.
     */
    public void dispose() {
    }

    /**
     * For tests only.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
