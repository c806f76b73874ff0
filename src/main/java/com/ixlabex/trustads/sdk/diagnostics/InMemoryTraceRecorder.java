/*
 * Records timestamped trace steps per request id in a concurrent map of copy-on-write lists, so
 * events can be added from any thread while snapshots copy them. Steps keep their order of arrival
 * per request, and this class never removes any.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InMemoryTraceRecorder implements TraceRecorder {
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<TraceStep>> traces = new ConcurrentHashMap<>();

    @Override
    public void event(String requestId, String event) {
        event(requestId, event, null);
    }

    @Override
    public void event(String requestId, String event, Map<String, String> attrs) {
        // A null request id is dropped, since ConcurrentHashMap rejects null keys.
        if (requestId == null) {
            return;
        }
        // computeIfAbsent creates the list at most once per id, even when first events for that id
        // arrive at the same time.
        traces.computeIfAbsent(requestId, id -> new CopyOnWriteArrayList<>()).add(new TraceStep(event, attrs));
    }

    @Override
    public List<TraceStep> snapshot(String requestId) {
        CopyOnWriteArrayList<TraceStep> values = traces.get(requestId);
        // An unknown id gives a new empty list; a known id gives a copy, so callers cannot change
        // the stored trace.
        return values == null ? new ArrayList<>() : new ArrayList<>(values);
    }

    @Override
    public Map<String, List<TraceStep>> snapshotAll() {
        // Each list is copied into a plain map, so the result stays fixed while recording goes on.
        Map<String, List<TraceStep>> copy = new HashMap<>();
        for (Map.Entry<String, CopyOnWriteArrayList<TraceStep>> entry : traces.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}
