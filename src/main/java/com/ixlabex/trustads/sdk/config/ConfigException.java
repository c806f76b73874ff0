package com.ixlabex.trustads.sdk.config;

/** Config error carrying an SDK error code. */
public final class ConfigException extends RuntimeException {
    /**
     * The SDK error code is carried separately from the message text.
     */
    private final int sdkCode;

    public ConfigException(int sdkCode, String message) {
        super(message);
        this.sdkCode = sdkCode;
    }

    public int getSdkCode() {
        return sdkCode;
    }
}
