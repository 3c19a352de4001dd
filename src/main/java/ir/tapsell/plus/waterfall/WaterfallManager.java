/*
 * Drives ad requests and shows through a waterfall: an ordered list of ad network zones, fetched
 * from a server and cached as JSON per zone id. requestAd reads the per-local-id state in
 * WaterfallStore and either redelivers, waits or runs the waterfall. Running the waterfall stores
 * the list, sets IN_REQUEST and asks each network in turn through AdNetworkRequestListener until
 * one is ready or none remains. showAd walks the store's show zones the same way through
 * ShowAdCallback. Publisher callbacks are posted through MainThreadRunner, except the native ad
 * opened callback, which is called directly.
 */
package ir.tapsell.plus.waterfall;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import ir.tapsell.plus.CacheStore;
import ir.tapsell.plus.MainThreadRunner;
import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.TapsellPlusManager;
import ir.tapsell.plus.adNetworks.general.nativeAdType.GeneralNativeAdModel;
import ir.tapsell.plus.config.SdkConfig;
import ir.tapsell.plus.mediation.listener.AdNetworkError;
import ir.tapsell.plus.model.AdMobNativeAdModel;
import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.AdTypeEnum;
import ir.tapsell.plus.model.RequestStateEnum;
import ir.tapsell.plus.model.TapsellPlusAdModel;
import ir.tapsell.plus.model.TapsellPlusErrorModel;
import ir.tapsell.plus.model.TapsellPlusNativeAdModel;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.WaterfallRequestModel;
import ir.tapsell.plus.model.ZoneModel;
import ir.tapsell.plus.model.request.AdRequestParameters;
import ir.tapsell.plus.model.request.StandardBannerAdRequestParameters;
import ir.tapsell.plus.model.show.ShowParameter;
import ir.tapsell.plus.network.WaterfallApi;
import ir.tapsell.plus.tracking.RequestReport;
import ir.tapsell.plus.tracking.ShowReport;
import ir.tapsell.plus.util.BannerUtils;
import ir.tapsell.plus.util.DeviceInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Controller Class for all Show/Request Handling
 */

public class WaterfallManager {

    /**
     * Maps zone id to each failed network's last error message. AdNetworkRequestListener fills it,
     * the all-failed debug message reads it, and it is removed on success or on total failure. It
     * is keyed by zone id rather than local id, so local requests for the same zone share one map.
     */
    final Map<String, Map<AdNetworkEnum, String>> networkErrors = new HashMap<>();

    /**
     * Requests an ad for the zone, reusing a ready or delivered ad when there is one
     *
     * @param activity current visible activity
     * @param parameters    The Ad Request Parameters
     */
    public void requestAd(Activity activity, @NonNull AdRequestParameters parameters) {
        SdkLogger.log(false, "WaterfallManager", "request() Called.");
        // A ready or delivered ad is reported again, otherwise the waterfall runs again
        RequestStateEnum requestStateEnum = WaterfallStore.getInstance().findRequestState(parameters.getZoneLocalId());
        // The state is looked up by local id; the three groups below decide between redelivery,
        // waiting and a fresh waterfall.
        switch (requestStateEnum) {
            // An ad that is already ready or delivered is reported again without asking any
            // network; the posted response leaves the state DELIVERED.
            case IS_READY:
            case DELIVERED:
                // Send the Result to Publisher Now !
                this.postCachedWaterfallResponse(parameters);
                break;
            // Nothing is sent now; the publisher gets its callback when the request already
            // running ends.
            case IN_REQUEST:
                // Prev Request is still trying!

                SdkLogger.info("WaterfallManager", "Previous Request is Still Trying ...");
                break;
            // No usable ad and no active request, so the waterfall runs from the start.
            case UNKNOWN:
            case SEND_REQUEST:
            case FINISHED:
                this.runWaterfall(activity, parameters);
                break;
        }
    }

    void runWaterfall(Activity activity, @NonNull AdRequestParameters parameters) {
        SdkLogger.log(false, "WaterfallManager", "runWaterfall() Called.");
        // A null result, from a cache miss or a failed parse, leads to a server fetch.
        WaterfallModel waterfallModel = getWaterfallFromCache(parameters.getZoneId());
        if (waterfallModel != null) {
            // Refresh the cached waterfall in background
            this.requestWaterfall(parameters);
            this.storeWaterfallAndChoose(activity, parameters, waterfallModel);
            return;
        }
        // With no cached copy, the request waits for the server. NoWaterfallCallback then calls
        // runWaterfall again, which now finds the cached copy and also triggers another background
        // refresh.
        getWaterfallFromServer(parameters, new NoWaterfallCallback(this, activity, parameters));
    }

    private void storeWaterfallAndChoose(Activity activity, @NonNull AdRequestParameters parameters, WaterfallModel waterfallModel) {
        // The list must be stored before choosing, because getNextRequestZone reads it from the
        // store. IN_REQUEST is set before the first network request, so a repeat requestAd in the
        // meantime waits.
        WaterfallStore.getInstance().putWaterfall(parameters.getZoneId(), parameters.getZoneLocalId(), waterfallModel);
        // Set State!
        this.setStateInRequest(parameters.getZoneLocalId());
        this.chooseAdNetworkToRequest(activity, parameters);
    }

    private void requestWaterfall(@NonNull AdRequestParameters parameters) {
        SdkLogger.log(false, "WaterfallManager", "fetchWaterfallFromServer() Called.");
        this.getWaterfallFromServer(parameters, new FetchWaterfallCallback(this));
    }

    void postCachedWaterfallResponse(AdRequestParameters parameters) {
        // The DELIVERED state is set on the main thread, just before the publisher's response
        // callback runs.
        MainThreadRunner.post(() -> onCachedWaterfall(parameters));
    }

    private void onCachedWaterfall(AdRequestParameters parameters) {
        this.setStateDelivered(parameters.getZoneLocalId());
        parameters.getAdRequestCallback().response(new TapsellPlusAdModel(parameters.getZoneLocalId(),
                parameters.getZoneId()));
    }

    private void getWaterfallFromServer(@NonNull AdRequestParameters parameters, WaterfallCallback callback) {
        SdkLogger.log(false, "WaterfallManager", "getWaterfallFromServer() Called.");

        WaterfallRequestModel waterfallRequestModel = buildWaterfallRequest(parameters);

        // The handler caches the returned model under the zone id and then calls the given
        // callback; on failure it logs and calls the callback's onError.
        WaterfallApi.getWaterfall(SdkConfig.getInstance().getAppId(), parameters.getZoneId(), waterfallRequestModel,
                new WaterfallResponseHandler(this, parameters,
                        callback));
    }

    private void markNetworkAdReady(String zoneLocalId, String message) {
        // So, We Successfully Request a Ready Ad!
        // Set state Ready and Store Ready Ad information
        this.setStateIsReady(zoneLocalId);
        this.saveAdNetworkName(zoneLocalId, message);
    }

    private void setStateInRequest(String zoneLocalId) {
        this.setRequestState(zoneLocalId, RequestStateEnum.IN_REQUEST);
    }

    private void setStateIsReady(String zoneLocalId) {
        this.setRequestState(zoneLocalId, RequestStateEnum.IS_READY);
    }

    private void setStateDelivered(String zoneLocalId) {
        this.setRequestState(zoneLocalId, RequestStateEnum.DELIVERED);
    }

    private void setStateFinished(String zoneLocalId) {
        this.setRequestState(zoneLocalId, RequestStateEnum.FINISHED);
    }

    private void saveAdNetworkName(String zoneLocalId, String message) {
        WaterfallStore.getInstance().saveReadyZone(zoneLocalId, message);
    }

    void logWaterfallFailure(String errorMessage) {
        SdkLogger.error("WaterfallManager", "onWaterfallFailed: " + errorMessage);
    }

    // Picks the next ad network of the waterfall and requests it
    private void chooseAdNetworkToRequest(Activity activity, @NonNull AdRequestParameters parameters) {
        SdkLogger.log(false, "WaterfallManager", "chooseAdNetworkToRequest() Called.");
        // A null result means no zone is left to try, which ends the waterfall as a failure.
        ZoneModel zoneModel = WaterfallStore.getInstance().getNextRequestZone(parameters.getZoneLocalId());
        if (zoneModel != null) {
            // The zone is recorded as requesting before the network request starts, so the store
            // already knows which zone is in flight when its callback arrives.
            this.saveZoneAdNetwork(parameters.getZoneLocalId(), zoneModel.getZoneId());
            this.startAdNetworkRequest(activity, zoneModel, parameters);
        } else {
            // All AdNetworks Returned Error :(
            // Send the request report
            this.sendRequestReport(parameters.getZoneLocalId());
            String message = "All Ad Networks Returned Error!";
            // Only in debug mode, the collected errors are appended as JSON, giving for example
            // "All Ad Networks Returned Error! - {...}". Any serialization exception is swallowed
            // and the plain message is kept.
            if (SdkLogger.debugMode) {
                try {
                    Map<AdNetworkEnum, String> adNetworkEnumStringMap = networkErrors.get(parameters.getZoneId());
                    Gson gson = new Gson();
                    String jsonFormatted = gson.toJson(adNetworkEnumStringMap);
                    if (jsonFormatted != null && !jsonFormatted.isEmpty()) {
                        message += (" - " + jsonFormatted);
                    }
                } catch (Exception ignored) {
                }
            }
            postErrorCallback(parameters, message);
            // Errors are cleared after posting, so the next waterfall for this zone id starts with
            // an empty map.
            networkErrors.remove(parameters.getZoneId());
        }
    }

    // Calls The AdNetworkManager
    private void startAdNetworkRequest(Activity activity, ZoneModel zoneModel, AdRequestParameters parameters) {
        // A new listener per network request binds these parameters and this activity, so that
        // network's callbacks come back to this request.
        TapsellPlusManager.getInstance().requestAd(activity.getApplication(), activity, parameters, zoneModel,
                new AdNetworkRequestListener(this, parameters, activity));
    }

    private void sendRequestReport(String zoneLocalId) {
        LinkedHashMap trackers = WaterfallStore.getInstance().getZoneTrackers(zoneLocalId);
        // The report is keyed by the tracking id from the store, not the local id.
        new RequestReport().send(this.getZoneIdForLocal(zoneLocalId), trackers);
    }

    private String getZoneIdForLocal(String zoneLocalId) {
        return WaterfallStore.getInstance().getTrackingId(zoneLocalId);
    }

    private void saveAdNetworkCallback(String zoneLocalId, AdNetworkError adNetworkError) {
        // Request errors and show errors go to separate store methods.
        WaterfallStore.getInstance().saveRequestError(zoneLocalId, adNetworkError);
    }

    void saveAdNetworkResult(String zoneLocalId, AdNetworkError adNetworkError) {
        WaterfallStore.getInstance().saveShowError(zoneLocalId, adNetworkError);
    }

    private void saveZoneAdNetwork(String zoneLocalId, String zoneId) {
        WaterfallStore.getInstance().saveRequestingZone(zoneLocalId, zoneId);
    }

    final void saveZoneIdMapping(String zoneLocalId, String zoneId) {
        WaterfallStore.getInstance().saveShownZone(zoneLocalId, zoneId);
    }

    /**
     * Together with chooseAdNetworkToRequest this forms the request loop: each failure moves on to
     * the next zone until one is ready or none is left.
     */
    public void onAdNetworkError(@NonNull AdRequestParameters parameters, Activity activity, AdNetworkError adNetworkError) {
        // The ad network failed: store its error and try the next one
        this.saveAdNetworkCallback(parameters.getZoneLocalId(), adNetworkError);
        this.chooseAdNetworkToRequest(activity, parameters);
    }

    /**
     * Sets IS_READY and sends the request report. Delivering the ad to the publisher is left to
     * the listener.
     */
    public void onAdNetworkResponse(String zoneLocalId, String message) {
        this.markNetworkAdReady(zoneLocalId, message);
        this.sendRequestReport(zoneLocalId);
    }

    void saveWaterfallToCache(String zoneId, WaterfallModel waterfallModel) {
        SdkLogger.log(false, "WaterfallManager", "onWaterfallResponse() Called.");
        CacheStore s = CacheStore.getInstance();
        Gson gson = new Gson();
        // The whole model is stored as JSON under the zone id, replacing any earlier waterfall for
        // that zone. getWaterfallFromCache parses it back.
        String waterfall = gson.toJson(waterfallModel);
        // A newer fetch for the same zone id overwrites the stored JSON.
        s.putValue(zoneId, waterfall);
    }

    void postErrorCallback(@NonNull AdRequestParameters parameters, String error) {
        // FINISHED is set right away, before the error is posted, so a requestAd made after this
        // starts a new waterfall.
        this.setStateFinished(parameters.getZoneLocalId());
        MainThreadRunner.post(() -> notifyAdRequestError(parameters, error));
    }

    private void setRequestState(String localZoneId, RequestStateEnum requestStateEnum) {
        WaterfallStore.getInstance().updateRequestState(localZoneId, requestStateEnum);
    }

    void postAdMobResponse(AdRequestParameters parameters, String url) {
        // Posts the AdMob native model carrying the url; no request state changes.
        MainThreadRunner.post(() -> respondWithAdMobAd(parameters, url));
    }

    public void showAd(Activity activity, ShowParameter showParameter) {
        SdkLogger.log(false, "WaterfallManager", "show() Called.");
        // A show does not check the request state; it goes straight into the show waterfall.
        this.runWaterfallForShowAd(activity, showParameter);
    }

    private void destroyNonBannerAd(String zoneLocalId, @NonNull AdTypeEnum adTypeEnum) {
        SdkLogger.log(false, "WaterfallManager", "destroyNonBannerAd() Called.");
        // Only rewarded video and interstitial ads are destroyed on close; banners are destroyed
        // through the two destroy methods below.
        if (adTypeEnum.equals(AdTypeEnum.REWARDED_VIDEO) || adTypeEnum.equals(AdTypeEnum.INTERSTITIAL)) {
            ZoneModel zoneModel = WaterfallStore.getInstance().getCurrentZone(zoneLocalId);
            // With no current zone stored for this local id, nothing is destroyed.
            if (zoneModel != null) {
                TapsellPlusManager.getInstance().destroyAd(zoneLocalId, zoneModel.getName());
            }
        }
    }

    public void destroyStandardBanner(String zoneLocalId, ViewGroup leaseViewGroup) {
        SdkLogger.log(false, "WaterfallManager", "destroyStandardBanner() Called.");
        ZoneModel zoneModel = WaterfallStore.getInstance().getCurrentZone(zoneLocalId);
        if (zoneModel != null) {
            TapsellPlusManager.getInstance().destroyStandardBanner(zoneLocalId, zoneModel.getName(), leaseViewGroup);
        }
    }

    public void destroyNativeBanner(String zoneLocalId) {
        SdkLogger.log(false, "WaterfallManager", "destroyNativeBanner() Called.");
        ZoneModel zoneModel = WaterfallStore.getInstance().getCurrentZone(zoneLocalId);
        if (zoneModel != null) {
            TapsellPlusManager.getInstance().destroyNativeBanner(zoneLocalId, zoneModel.getName());
        }
    }

    private static void notifyAdClosed(ShowParameter showParameter) {
        // Like the other notify helpers, this builds the publisher model from the local id and the
        // zone id carried by the parameter.
        showParameter.getAdShowListener().onClosed(
                new TapsellPlusAdModel(showParameter.getZoneLocalId(),
                        showParameter.getZoneId()));
    }

    private static void notifyAdOpened(ShowParameter showParameter) {
        showParameter.getAdShowListener().onOpened(
                new TapsellPlusAdModel(showParameter.getZoneLocalId(),
                        showParameter.getZoneId()));
    }

    private static void respondWithAdMobAd(AdRequestParameters parameters, String url) {
        parameters.getAdRequestCallback().response(
                new AdMobNativeAdModel(parameters.getZoneLocalId(),
                        parameters.getZoneId(), url));
    }

    private static void notifyAdRequestError(AdRequestParameters parameters, String error) {
        parameters.getAdRequestCallback().error(error);
    }

    void postRewardedCallback(ShowParameter showParameter) {
        MainThreadRunner.post(() -> notifyAdRewarded(showParameter));
    }

    private static void notifyAdRewarded(ShowParameter showParameter) {
        showParameter.getAdShowListener().onRewarded(
                new TapsellPlusAdModel(showParameter.getZoneLocalId(), showParameter.getZoneId()));
    }

    private void saveShowZoneId(String zoneLocalId, String zoneId) {
        WaterfallStore.getInstance().saveShowingZone(zoneLocalId, zoneId);
    }

    private void runShowAdNetwork(Activity activity, ShowParameter showParameter) {
        TapsellPlusManager.getInstance()
                .showAd(activity.getApplication(), showParameter.getZoneModel().getName(), activity,
                        showParameter, showParameter.getZoneModel().getZoneId(),
                        showParameter.getAdType(),
                        new ShowAdCallback(this, showParameter, activity));
    }

    void runWaterfallForShowAd(Activity activity, @NonNull ShowParameter showParameter) {
        SdkLogger.log(false, "WaterfallManager", "runWaterfallForShowAd() Called.");
        ZoneModel zoneModel = WaterfallStore.getInstance().getNextShowZone(showParameter.getZoneLocalId());
        // The zone id is set before the branch, so both the opened and the error callbacks carry
        // it.
        showParameter.setZoneId(WaterfallStore.getInstance().getZoneId(showParameter.getZoneLocalId()));
        if (zoneModel != null) {
            // The showing zone is saved and the zone model attached, because runShowAdNetwork
            // reads the network name and zone id from the parameter.
            this.saveShowZoneId(showParameter.getZoneLocalId(), zoneModel.getZoneId());
            showParameter.setZoneModel(zoneModel);
            this.runShowAdNetwork(activity, showParameter);
        } else {
            // No show zone is left, so the show ends with FINISHED, a show report and a posted
            // error.
            this.postShowError(showParameter, "All Ad Networks Returned Error!");
        }
    }

    private void postShowError(@NonNull ShowParameter showParameter, String error) {
        this.setStateFinished(showParameter.getZoneLocalId());
        this.sendTrackingReport(showParameter.getZoneLocalId());
        MainThreadRunner.post(() -> notifyShowError(showParameter, error));
    }

    private static void notifyShowError(ShowParameter showParameter, String error) {
        showParameter.getAdShowListener().onError(
                new TapsellPlusErrorModel(showParameter.getZoneLocalId(), showParameter.getZoneId(),
                        error));
    }

    @Nullable
    private WaterfallModel getWaterfallFromCache(String zoneId) {
        //Get Model from Cache
        SdkLogger.log(false, "WaterfallManager", "getWaterfallFromCache() Called.");
        try {
            CacheStore s = CacheStore.getInstance();
            // A missing key leads Gson to return null for null input. Malformed JSON throws, and
            // the exception is caught below.
            String waterfall = s.getValue(zoneId);
            Gson gson = new Gson();
            return gson.fromJson(waterfall, WaterfallModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    // Send the show report with the zone trackers
    void sendTrackingReport(String zoneLocalId) {
        LinkedHashMap trackers = WaterfallStore.getInstance().getZoneTrackers(zoneLocalId);
        new ShowReport().send(this.getZoneIdForLocal(zoneLocalId), trackers);
    }

    void notifyNativeAdOpened(@NonNull ShowParameter showParameter, GeneralNativeAdModel adModel) {
        // Sets FINISHED and sends the show report, then calls the listener on the current thread
        // without posting.
        this.setStateFinished(showParameter.getZoneLocalId());
        this.sendTrackingReport(showParameter.getZoneLocalId());
        showParameter.getAdShowListener().onOpened(
                new TapsellPlusNativeAdModel(showParameter.getZoneLocalId(),
                        showParameter.getZoneId(), adModel));
    }

    void notifyShowAdCompleted(@NonNull ShowParameter showParameter, boolean hasTrack) {
        setStateFinished(showParameter.getZoneLocalId());
        // Only the tracked open sends the show report; both kinds of open set FINISHED and post
        // onOpened.
        if (hasTrack) {
            sendTrackingReport(showParameter.getZoneLocalId());
        }
        MainThreadRunner.post(() -> notifyAdOpened(showParameter));
    }

    void closeShowAd(@NonNull ShowParameter showParameter) {
        MainThreadRunner.post(() -> notifyAdClosed(showParameter));
        // The close callback is only posted, so the destroy call runs on the current thread and
        // can finish before the publisher's onClosed.
        destroyNonBannerAd(showParameter.getZoneLocalId(), showParameter.getAdType());
    }

    private @NonNull
    WaterfallRequestModel buildWaterfallRequest(@NonNull AdRequestParameters parameters) {
        // The request carries the device id, SDK version, package name, custom user id and the
        // app's version code and name.
        WaterfallRequestModel waterfallRequestModel =
                new WaterfallRequestModel(
                        DeviceInfo.getInstance().getDeviceId(),
                        SdkConfig.getInstance().getSdkVersion(),
                        SdkConfig.getInstance().getPackageName(),
                        SdkConfig.getInstance().getCustomUserId(),
                        SdkConfig.getInstance().getAppInfo().getVersionCode(),
                        SdkConfig.getInstance().getAppInfo().getVersionName());
        // Only standard banner requests add a size, derived from their banner type.
        if (parameters instanceof StandardBannerAdRequestParameters) {
            waterfallRequestModel.setSize(BannerUtils
                    .getSize(((StandardBannerAdRequestParameters) parameters).getBannerType()));
        }
        return waterfallRequestModel;
    }
}
