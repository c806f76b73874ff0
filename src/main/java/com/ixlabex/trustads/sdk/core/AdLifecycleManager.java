/*
 * Contract for reading, advancing, destroying and removing an AdState for each request id.
 */
package com.ixlabex.trustads.sdk.core;

public interface AdLifecycleManager {
    AdState currentState(String requestId);

    boolean moveTo(String requestId, AdState next);

    void destroy(String requestId);

    void remove(String requestId);
}
