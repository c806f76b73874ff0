package com.ixlabex.trustads.sdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告上报回调。
 * <p>
 * 中文说明：
 * 该回调用于通知调用方本次“广告行为上报”是否已被受理，以及失败时的错误信息。
 *
 * English (for translation/documentation):
 * Callback for behavior report submission results. It notifies whether reporting has been accepted and provides the error on failure.
 */
public interface AdReportListener {

    /**
     * reportId is nullable, so acceptance can be signalled without an id.
     */
    void onReportAccepted(@Nullable String reportId);

    void onReportFailed(@NonNull AdError error);
}
