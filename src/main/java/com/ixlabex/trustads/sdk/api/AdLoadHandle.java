package com.ixlabex.trustads.sdk.api;

/**
 * 广告拉取句柄。
 * <p>
 * 中文说明：
 * 用于在广告请求过程中取消拉取行为，并查询拉取状态/当前请求与 Session 标识。
 *
 * English (for translation/documentation):
 * Handle used to cancel an ad request and query its status, request identifier and session identifier.
 */
public interface AdLoadHandle {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /**
     * Unannotated, so callers should not assume a non-null value.
     */
    String getRequestId();

    String getSessionId();
}
