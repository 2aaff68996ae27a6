// Stand-in for the Google IMA SDK (v3): the error an AdErrorEvent carries.
package com.google.ads.interactivemedia.v3.api;

public final class AdError extends Exception {
    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }

    public enum AdErrorType {
        LOAD
    }

    public enum AdErrorCode {
        VAST_EMPTY_RESPONSE, INVALID_ARGUMENTS
    }
}
