// Stand-in for IabResult of the in-app billing (v3) helper: a response code and its message.
package util;

public class IabResult {
    private final int response;
    private final String message;

    /**
     * The real class appends the response's description to the message.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
