// Stand-in for Tapsell Plus: the error given when an ad can't be shown.
package ir.tapsell.plus.model;

public class TapsellPlusErrorModel {
}
