package ir.tapsell.plus.waterfall;

/**
 * We leave the Ad Delivering to Waterfall Manager. We Here Just fetch the Waterfall
 */
class FetchWaterfallCallback extends WaterfallCallback {

    final WaterfallManager waterfallManager;

    /**
     * This keeps the inherited no-ops, so a background refresh only updates the cache.
     */
    FetchWaterfallCallback(WaterfallManager waterfallManager) {
        this.waterfallManager = waterfallManager;
    }
}
