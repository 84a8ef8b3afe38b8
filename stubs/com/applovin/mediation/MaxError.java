// Stand-in for the AppLovin MAX error (not served here): a code and a message, no waterfall.
package com.applovin.mediation;

/**
 * Why an ad failed to load or show.
 */
public class MaxError {

    /**
     * No network had an ad to serve.
     */
    public static final int NO_FILL = 204;

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * @return null: the stand-in tries no network.
     */
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public String toString() {
        return "MaxError{code=" + code + ", message=" + message + "}";
    }
}
