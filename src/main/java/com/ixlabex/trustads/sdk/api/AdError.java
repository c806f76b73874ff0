/*
 * Immutable error value carrying a numeric code, a message, the stage where the error arose,
 * optional upstream source details, request and session ids, and a cause. The short constructor
 * passes null for every optional field to the full one. The with-methods copy every field into a
 * new instance and replace only the source or the request/session pair, so an existing error is
 * never altered.
 */
package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告统一错误对象。
 * <p>
 * 中文说明：
 * 该对象表达一次广告请求或广告展示失败的错误信息，包含统一错误码与可读错误描述，并保留可选的异常 cause。
 * 该对象不可变，with 系列方法返回新对象。
 *
 * English (for translation/documentation):
 * Unified ad error model, containing a stable error code and human-readable message, with an optional cause.
 * This object is immutable; the with-methods return new instances.
 */
public final class AdError {
    private final int code;
    @NonNull private final String message;
    @NonNull private final AdStage stage;
    @Nullable private final String source;
    @Nullable private final Integer sourceCode;
    @Nullable private final String sourceMessage;
    @Nullable private final String requestId;
    @Nullable private final String sessionId;
    @Nullable private final Throwable cause;

    public AdError(int code, @Nullable String message, @NonNull AdStage stage) {
        this(code, message, stage, null, null, null, null, null, null);
    }

    public AdError(int code,
                   @Nullable String message,
                   @NonNull AdStage stage,
                   @Nullable String source,
                   @Nullable Integer sourceCode,
                   @Nullable String sourceMessage,
                   @Nullable String requestId,
                   @Nullable String sessionId,
                   @Nullable Throwable cause) {
        this.code = code;
        // A null message becomes empty text so getMessage() keeps its non-null contract. The stage
        // is stored as given.
        this.message = message == null ? "" : message;
        this.stage = stage;
        this.source = source;
        this.sourceCode = sourceCode;
        this.sourceMessage = sourceMessage;
        this.requestId = requestId;
        this.sessionId = sessionId;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    public AdStage getStage() {
        return stage;
    }

    @Nullable
    public String getSource() {
        return source;
    }

    @Nullable
    public Integer getSourceCode() {
        return sourceCode;
    }

    @Nullable
    public String getSourceMessage() {
        return sourceMessage;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the request id, since no separate trace field exists, so getTraceId() and
     * getRequestId() always agree.
     */
    @Nullable
    public String getTraceId() {
        return requestId;
    }

    @NonNull
    public AdError withSource(@Nullable String newSource) {
        // sourceCode and sourceMessage are carried over unchanged, and only the source name takes
        // the new value.
        return new AdError(code, message, stage, newSource, sourceCode, sourceMessage, requestId, sessionId, cause);
    }

    @NonNull
    public AdError withTrace(@Nullable String newRequestId, @Nullable String newSessionId) {
        // Both ids are replaced together, so pass the current value to keep one; a null argument
        // clears that id.
        return new AdError(code, message, stage, source, sourceCode, sourceMessage, newRequestId, newSessionId, cause);
    }
}
