/*
 * Routes the outcome of one ad network's request for one zone back into WaterfallManager. Each
 * instance is tied to the request's parameters and activity. On an error it records the network's
 * message in the manager's shared networkErrors map and asks the manager to try the next network.
 * On a ready ad it marks the zone ready, sends the request report, posts delivery and clears the
 * zone's collected errors. An AdMob native result is posted with its url.
 */
package ir.tapsell.plus.waterfall;

import android.app.Activity;

import ir.tapsell.plus.mediation.listener.AdNetworkError;
import ir.tapsell.plus.mediation.listener.AdRequestListener;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.request.AdRequestParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Very Important adNetwork Callback Result. We handle all Ad Network Callbacks here!
 */
class AdNetworkRequestListener extends AdRequestListener {

    /**
     * Owner of the shared networkErrors map and of the state changes and callbacks each event
     * below triggers.
     */
    final WaterfallManager waterfallManager;
    final AdRequestParameters parameters;
    final Activity activity;

    AdNetworkRequestListener(WaterfallManager waterfallManager, AdRequestParameters parameters, Activity activity) {
        this.waterfallManager = waterfallManager;
        this.parameters = parameters;
        this.activity = activity;
    }

    @Override
    public void onRequestError(AdNetworkError adNetworkError) {
        // AdNetwork is Not Ready!
        Map<AdNetworkEnum, String> adNetworkEnumStringMap = waterfallManager.networkErrors.get(parameters.getZoneId());
        // The per-zone map is created on the first error for a zone id. Because it is keyed by
        // network, a second error from the same network replaces the first message.
        if (adNetworkEnumStringMap != null) {
            adNetworkEnumStringMap.put(adNetworkError.getAdNetwork(), adNetworkError.getMessage());
        } else {
            adNetworkEnumStringMap = new HashMap<>();
            adNetworkEnumStringMap.put(adNetworkError.getAdNetwork(), adNetworkError.getMessage());
            waterfallManager.networkErrors.put(parameters.getZoneId(), adNetworkEnumStringMap);
        }
        // The error is recorded before this call so that, if no network is left, the debug message
        // built in chooseAdNetworkToRequest already includes it.
        waterfallManager.onAdNetworkError(parameters, activity, adNetworkError);
    }

    @Override
    public void onAdReady(AdNetworkEnum adNetworkEnum, String message, String zoneLocalId) {
        super.onAdReady(adNetworkEnum, message, zoneLocalId);
        // Order matters: the zone is first set IS_READY and reported. The posted delivery then
        // sets DELIVERED on the main thread.
        waterfallManager.onAdNetworkResponse(zoneLocalId, message);
        waterfallManager.postCachedWaterfallResponse(parameters);
        // Once one network succeeds, errors from networks tried earlier for this zone id are
        // discarded.
        waterfallManager.networkErrors.remove(parameters.getZoneId());
    }

    @Override
    public void onAdMobNativeAdReady(AdNetworkEnum adNetworkEnum, String url, String zoneLocalId) {
        super.onAdMobNativeAdReady(adNetworkEnum, url, zoneLocalId);
        // Unlike onAdReady, this path sets no request state and leaves networkErrors as it is.
        waterfallManager.postAdMobResponse(parameters, url);
    }
}
