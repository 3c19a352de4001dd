/*
 * Turns a status code into a localized message from the string resources. Each known code has a
 * fixed text, and any other code is inserted into payErrorOther. The switch unboxes code, so a
 * null code throws a NullPointerException.
 */
package com.evvodor.chess.common;

import android.content.Context;

import com.evvodor.chess.R;

/**
 * Messages for the Zarinpal gateway's status codes that come back in the payment-return link
 * (failStatus of the payment request, verifyStatus of its verification).
 */
public class PayErrors {

    public static String getErrorMessage(Context context, Integer code) {
        switch (code) {
            case -1:
                return context.getString(R.string.payErrorData);
            case -3:
                return context.getString(R.string.payErrorAmount);
            case -11:
                return context.getString(R.string.payErrorNotFound);
            case -21:
                return context.getString(R.string.payErrorNoPayment);
            case -22:
                return context.getString(R.string.payErrorFailed);
            case -33:
                return context.getString(R.string.payErrorMismatch);
            case 101:
                return context.getString(R.string.payErrorVerified);
            default:
                return context.getString(R.string.payErrorOther, code);
        }
    }
}
