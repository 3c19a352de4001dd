// Stand-in for Tapsell Plus: the answer to an ad request (an ad, or an error); the bodies do nothing.
package ir.tapsell.plus;

import ir.tapsell.plus.model.TapsellPlusAdModel;

public class AdRequestCallback {
    public void response(TapsellPlusAdModel tapsellPlusAdModel) {
    }

    public void error(String message) {
    }
}
