// Stand-in for Tapsell Plus: the ad networks the SDK reports on.
package ir.tapsell.plus.model;

public enum AdNetworks {
    TAPSELL
}
