/*
 * Wraps any cause as a VolleyError, so every failed call reaches callers as one Volley error type.
 */
package network;

import com.android.volley.VolleyError;

/**
 * A failed REST call: no answer, an HTTP error or a reply that does not read as the asked type.
 */
public class ApiError extends VolleyError {

    public ApiError(Throwable cause) {
        super(cause);
    }
}
