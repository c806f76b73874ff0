package com.ixlabex.trustads.sdk.api;

/** SDK initialization state. */
public enum SdkInitState {
    /**
     * These are only the states. Nothing here enforces the order in which they change.
     */
    UNINITIALIZED,
    INITIALIZING,
    READY,
    FAILED
}
