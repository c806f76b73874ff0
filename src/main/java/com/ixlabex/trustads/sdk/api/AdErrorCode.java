/*
 * Holds the integer error codes stored in AdError, with 0 meaning success. The private constructor
 * prevents instances.
 */
package com.ixlabex.trustads.sdk.api;

/**
 * SDK 统一错误码。
 * <p>
 * 中文说明：
 * 该类定义 SDK 对外暴露的统一错误码常量。
 *
 * English (for translation/documentation):
 * Ad error code constants used across the SDK.
 */
public final class AdErrorCode {
    public static final int SUCCESS = 0;

    /**
     * Codes starting with 1 and with 2 form two numbered groups with gaps. NO_FILL is declared
     * last, but its value 10006 falls between TOO_FREQUENT and FORMAT_ERROR.
     */
    public static final int PARAM_INVALID = 10001;
    public static final int NOT_FOUND = 10002;
    public static final int AUTH_FAILED = 10003;
    public static final int TOO_FREQUENT = 10004;
    public static final int FORMAT_ERROR = 10007;
    public static final int SDK_DISABLED = 20001;
    public static final int ADAPTER_NOT_FOUND = 20002;
    public static final int ADAPTER_TIMEOUT = 20003;
    public static final int STATE_INVALID = 20004;
    public static final int BACKGROUND_RESTRICTED = 20005;
    public static final int RESOURCE_RELEASED = 20006;
    public static final int INIT_TIMEOUT = 20007;
    public static final int REQUEST_TIMEOUT = 20008;
    public static final int REQUEST_CANCELLED = 20009;
    public static final int DEPENDENCY_MISSING = 20010;
    public static final int INTERNAL_ERROR = 99999;
    public static final int NO_FILL = 10006;

    private AdErrorCode() {
    }
}
