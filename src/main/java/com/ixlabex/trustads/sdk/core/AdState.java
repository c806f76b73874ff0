/*
 * Lifecycle states of an ad request, tracked per request id by AdLifecycleManager.
 */
package com.ixlabex.trustads.sdk.core;

public enum AdState {
    IDLE,
    CONFIG_RESOLVED,
    LOADING,
    LOADED,
    CACHED,
    SHOWING,
    EXPOSED,
    CLICKED,
    CLOSED,
    DESTROYED,
    FAILED
}
