package ir.tapsell.plus.waterfall;

import ir.tapsell.plus.model.DefaultErrorModel;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.request.AdRequestParameters;
import ir.tapsell.plus.network.ResponseWithErrorHandling;

import okhttp3.Call;

class WaterfallResponseHandler extends ResponseWithErrorHandling<WaterfallModel,DefaultErrorModel> {

    final WaterfallManager waterfallManager;
    final AdRequestParameters parameters;
    final WaterfallCallback callback;

    WaterfallResponseHandler(WaterfallManager waterfallManager, AdRequestParameters parameters, WaterfallCallback callback) {
        this.waterfallManager = waterfallManager;
        this.parameters = parameters;
        this.callback = callback;
    }

    @Override
    public void onErrorRequest(Call call, DefaultErrorModel errorModel) {
        // The error model's name is used as the cause passed to the callback.
        waterfallManager.logWaterfallFailure(errorModel.getName());
        callback.onError(errorModel.getName());
    }

    @Override
    public void onResponseRequest(Call call, WaterfallModel waterfallModel) {
        // The model is cached before the callback so runWaterfall in NoWaterfallCallback can read
        // it back. The key is the zone id, so every local request of that zone shares it.
        waterfallManager.saveWaterfallToCache(parameters.getZoneId(),waterfallModel);
        callback.onSuccess();
    }

    @Override
    public void onFailureRequest(Call call, Throwable ex) {
        // Throwable messages may be null, and a null cause is passed on as is.
        waterfallManager.logWaterfallFailure(ex.getMessage());
        callback.onError(ex.getMessage());
    }

}
