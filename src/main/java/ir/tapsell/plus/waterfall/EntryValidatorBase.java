/*
 * Gives its subclasses one shared null check for waterfall entries.
 */
package ir.tapsell.plus.waterfall;

/**
 * Provide Validation Methods.
 */
abstract class EntryValidatorBase {
    boolean isEntryValid(WaterfallEntry waterfallEntry) {
        return waterfallEntry != null;
    }
}
