/*
 * Common contract for a loaded ad: its type, showing and destroying it, the slot, session and
 * request ids, and its source.
 */
package com.ixlabex.trustads.sdk.api;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 广告统一接口。
 */
public interface Ad {

    AdType getAdType();

    void show(@NonNull Activity activity, @Nullable AdShowListener listener);

    void destroy();

    /**
     * Returns -1 unless an implementation overrides it, so a missing bid is told apart from a zero
     * one.
     */
    default long getBidPriceFen() {
        return -1L;
    }

    @Nullable
    String getSlotId();

    @Nullable
    String getSessionId();

    @Nullable
    String getRequestId();

    /**
     * 广告真正渠道/产品名。
     */
    @NonNull
    AdSource getSource();
}
