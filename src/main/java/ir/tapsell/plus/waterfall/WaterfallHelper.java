/*
 * Null-tolerant readers over a WaterfallEntry. When the entry is null, each returns null, or
 * UNKNOWN for the request state, and the setter does nothing. Otherwise they read through the
 * entry's WaterfallModel.
 */
package ir.tapsell.plus.waterfall;

import ir.tapsell.plus.SdkLogger;
import ir.tapsell.plus.model.RequestStateEnum;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.ZoneModel;

import java.util.List;

/**
 * Just provide some Helper Methods!
 */
class WaterfallHelper extends EntryValidatorBase {

    /**
     * Returns null for a null entry, which is what makes getWaterfallList and getRequestId return
     * null too.
     */
    private WaterfallModel findWaterfallModel(WaterfallEntry waterfallEntry) {
        if (isEntryValid(waterfallEntry)) {
            return waterfallEntry.getWaterfallModel();
        }
        return null;
    }

    /**
     * To Find ZoneModel For ZoneId
     *
     * @param entry Input Waterfall Entry
     * @return Returns ZoneModel
     */
    public ZoneModel findZoneModel(WaterfallEntry entry, String zoneId) {
        // A null list (null entry or model) means the search returns null.
        List<ZoneModel> zoneModels = getWaterfallList(entry);
        if (zoneModels != null) {
            for (ZoneModel model : zoneModels) {
                // Linear search that returns the first zone with this id; a later duplicate is
                // never reached. A null zoneId argument never matches.
                if (model.getZoneId().equals(zoneId)) {
                    SdkLogger.log(false, "AdNetwork is ", model.getName().name());
                    return model;
                }
            }
        }
        return null;
    }

    public void setRequestState(WaterfallEntry waterfallEntry, RequestStateEnum requestStateEnum) {
        // A null entry is ignored silently, so no state is stored.
        if (isEntryValid(waterfallEntry)) {
            waterfallEntry.setRequestState(requestStateEnum);
        }
    }

    List<ZoneModel> getWaterfallList(WaterfallEntry waterfallEntry) {
        WaterfallModel waterfallModel = findWaterfallModel(waterfallEntry);
        if (waterfallModel != null) {
            return waterfallModel.getWaterfall();
        }
        return null;
    }

    public String getRequestId(WaterfallEntry waterfallEntry) {
        WaterfallModel waterfallModel = findWaterfallModel(waterfallEntry);
        if (waterfallModel != null) {
            return waterfallModel.getRequestId();
        }
        return null;
    }

    /**
     * Return Unknown Enum if there is no state for it.
     *
     * @return RequestState
     */
    public RequestStateEnum getRequestState(WaterfallEntry waterfallEntry) {
        // UNKNOWN for a null entry sends WaterfallManager.requestAd down the path that runs the
        // waterfall again.
        if (isEntryValid(waterfallEntry)) {
            return waterfallEntry.getRequestState();
        }
        return RequestStateEnum.UNKNOWN;
    }
}
