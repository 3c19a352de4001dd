package ir.tapsell.plus.waterfall;

import android.app.Activity;

import ir.tapsell.plus.model.request.AdRequestParameters;
import ir.tapsell.plus.report.ErrorReporter;
import ir.tapsell.plus.report.ReportLevel;
import ir.tapsell.plus.util.ActivityUtils;

/**
 * Continues the request once a waterfall is fetched from the server, as none was cached.
 */
class NoWaterfallCallback extends WaterfallCallback {

    final WaterfallManager waterfallManager;
    final Activity activity;
    final AdRequestParameters adRequestParameters;

    NoWaterfallCallback(WaterfallManager waterfallManager, Activity activity, AdRequestParameters adRequestParameters) {
        this.waterfallManager = waterfallManager;
        this.activity = activity;
        this.adRequestParameters = adRequestParameters;
    }

    @Override
    void onSuccess() {
        // The fetch is asynchronous and may outlive the activity. Instead of asking ad networks
        // with a dead activity, the publisher gets an error.
        if (ActivityUtils.isDead(activity)) {
            waterfallManager.postErrorCallback(adRequestParameters, "Get Waterfall Takes So Long, and Activity is Dead!");
            return;
        }
        // The handler cached the waterfall before calling back, so runWaterfall finds it. It also
        // starts another background refresh.
        waterfallManager.runWaterfall(activity, adRequestParameters);
    }

    @Override
    void onError(String cause) {
        // The same text is reported and sent to the publisher; postErrorCallback also sets the
        // state to FINISHED.
        ErrorReporter.getInstance()
                .report(activity, "No Waterfall in Cache and Waterfall API has Error: " + cause, ReportLevel.ERROR);
        waterfallManager.postErrorCallback(adRequestParameters, "No Waterfall in Cache and Waterfall API has Error: " + cause);
    }
}
