// Stand-in for the Tapsell Plus ad SDK: no ad network here, so init reports failure and a banner request answers "no ad".
package ir.tapsell.plus;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import ir.tapsell.plus.model.AdNetworkError;
import ir.tapsell.plus.model.AdNetworks;
import ir.tapsell.plus.model.TapsellPlusErrorModel;

public class TapsellPlus {
    public static void initialize(Context context, String appId, TapsellPlusInitListener listener) {
        // Always fails at once; the real SDK starts its ad networks and can report success.
        listener.onInitializeFailed(AdNetworks.TAPSELL, new AdNetworkError("no ad network here"));
    }

    public static void setGDPRConsent(Context context, boolean consent) {
    }

    public static void requestStandardBannerAd(Activity activity, String zoneId, TapsellPlusBannerType bannerType, AdRequestCallback callback) {
        // Never loads an ad; the real SDK can answer with one.
        callback.error("no ad");
    }

    public static void showStandardBannerAd(Activity activity, String responseId, ViewGroup container, AdShowListener listener) {
        listener.onError(new TapsellPlusErrorModel());
    }
}
