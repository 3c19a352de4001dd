/*
 * Relays one show attempt's events from an ad network back to WaterfallManager, bound to that
 * attempt's ShowParameter and activity. An error stores a show error and moves to the next show
 * zone. Opening events first record which zone was shown, then set the state and notify. Close and
 * reward events are forwarded unchanged.
 */
package ir.tapsell.plus.waterfall;

import android.app.Activity;

import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.adNetworks.general.nativeAdType.GeneralNativeAdModel;
import ir.tapsell.plus.mediation.listener.AdNetworkError;
import ir.tapsell.plus.mediation.listener.AdNetworkShowListener;
import ir.tapsell.plus.mediation.listener.AdResponseModel;
import ir.tapsell.plus.model.show.ShowParameter;

/**
 * We are Proxy to Direct Callbacks into WaterfallManager
 */
class ShowAdCallback implements AdNetworkShowListener {

    final WaterfallManager waterfallManager;
    final ShowParameter showParameter;
    final Activity activity;

    ShowAdCallback(WaterfallManager waterfallManager, ShowParameter showParameter, Activity activity) {
        this.waterfallManager = waterfallManager;
        this.showParameter = showParameter;
        this.activity = activity;
    }

    @Override
    public void onError(AdNetworkError adNetworkError) {
        SdkLogger.log(false, "WaterfallManager", "onError");
        // This ad network failed, so try the next one in the waterfall
        waterfallManager.saveAdNetworkResult(showParameter.getZoneLocalId(), adNetworkError);
        // The show error is stored before moving on. runWaterfallForShowAd then tries the next
        // show zone, or posts a show error once none is left.
        waterfallManager.runWaterfallForShowAd(activity, showParameter);
    }

    @Override
    public void onNativeAdOpened(AdResponseModel adModel) {
        // The shown zone is recorded before notifying, so it is stored even if the publisher
        // callback throws.
        waterfallManager.saveZoneIdMapping(showParameter.getZoneLocalId(), showParameter.getZoneModel().getZoneId());
        // The cast expects the network to pass a GeneralNativeAdModel; any other AdResponseModel
        // subtype throws ClassCastException here.
        waterfallManager.notifyNativeAdOpened(showParameter, (GeneralNativeAdModel) adModel);
    }

    @Override
    public void onAdClosed(AdResponseModel adModel) {
        // closeShowAd posts the publisher's close callback and also destroys the ad if it is a
        // rewarded video or an interstitial.
        waterfallManager.closeShowAd(showParameter);
    }

    @Override
    public void onAdOpened(AdResponseModel adModel) {
        waterfallManager.saveZoneIdMapping(showParameter.getZoneLocalId(), showParameter.getZoneModel().getZoneId());
        // false means no show report is sent here; only onAdOpenedTracked passes true and triggers
        // the tracking report. Both set the state to FINISHED.
        waterfallManager.notifyShowAdCompleted(showParameter, false);
    }

    @Override
    public void onAdOpenedTracked(AdResponseModel adModel) {
        waterfallManager.saveZoneIdMapping(showParameter.getZoneLocalId(), showParameter.getZoneModel().getZoneId());
        waterfallManager.notifyShowAdCompleted(showParameter, true);
    }

    @Override
    public void onAdRewarded(AdResponseModel adModel) {
        // The reward callback is posted to the main thread; no request state changes.
        waterfallManager.postRewardedCallback(showParameter);
    }
}
