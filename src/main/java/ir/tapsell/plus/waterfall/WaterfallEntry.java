/*
 * Holds one local request's waterfall model, request state and per-zone trackers. A new entry
 * starts in SEND_REQUEST with an empty tracker map.
 */
package ir.tapsell.plus.waterfall;

import ir.tapsell.plus.model.RequestStateEnum;
import ir.tapsell.plus.model.WaterfallModel;
import ir.tapsell.plus.model.ZoneModelTracker;

import java.util.LinkedHashMap;

/**
 * Waterfall Entry holds a zone's waterfall response, its request state and its zone trackers.
 */
class WaterfallEntry {
    /**
     * Starts as SEND_REQUEST, a state that WaterfallManager.requestAd handles by running the
     * waterfall.
     */
    private RequestStateEnum requestState;
    private WaterfallModel waterfallModel;
    // Each Entry Index Came From Zone,Zone has an ZoneModelTracker.
    private final LinkedHashMap zoneTrackers;
    /**
     * The local request id this entry belongs to; it is set only in the constructor.
     */
    private String zoneLocalId;

    public String getZoneLocalId() {
        return zoneLocalId;
    }

    public WaterfallModel getWaterfallModel() {
        return waterfallModel;
    }

    public RequestStateEnum getRequestState() {
        return requestState;
    }

    public void setRequestState(RequestStateEnum requestState) {
        this.requestState = requestState;
    }

    /**
     * Returns the live map, so a caller's changes affect this entry.
     */
    public LinkedHashMap getZoneTrackers() {
        return zoneTrackers;
    }

    /**
     * A second put for the same zoneId replaces the tracker but keeps the key's first insertion
     * position, so iteration order follows the first time each zone was tracked.
     */
    public void putZoneTracker(String zoneId, ZoneModelTracker zoneModelTracker) {
        zoneTrackers.put(zoneId, zoneModelTracker);
    }

    public WaterfallEntry(String zoneLocalId, WaterfallModel waterfallModel) {
        this.zoneLocalId = zoneLocalId;
        this.waterfallModel = waterfallModel;
        this.requestState = RequestStateEnum.SEND_REQUEST;
        this.zoneTrackers = new LinkedHashMap();
    }
}
