package ir.tapsell.plus.waterfall;

/**
 * For Base Waterfall Callbacks
 */
abstract class WaterfallCallback {
    /**
     * Both hooks do nothing by default, so subclasses override only the outcomes they care about.
     */
    void onError(String cause) {
    }

    void onSuccess() {
    }
}
