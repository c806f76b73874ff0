package com.ixlabex.trustads.sdk.core;

/** 宿主前后台信号的抽象。 */
public interface AppStateProvider {
    /**
     * Returns true while the host app is in the foreground.
     */
    boolean isForeground();
}
