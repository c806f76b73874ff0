/*
 * Contract for recording named trace events with optional attributes per request id, and for
 * reading them back for one request or for all.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import java.util.List;
import java.util.Map;

public interface TraceRecorder {
    void event(String requestId, String event);

    void event(String requestId, String event, Map<String, String> attrs);

    List<TraceStep> snapshot(String requestId);

    Map<String, List<TraceStep>> snapshotAll();
}
