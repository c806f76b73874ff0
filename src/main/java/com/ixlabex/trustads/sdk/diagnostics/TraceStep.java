/*
 * One trace event with its creation time in epoch milliseconds, its name, and an attribute map.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TraceStep {
    public final long timestamp;
    public final String event;
    public final Map<String, String> attrs;

    public TraceStep(String event, Map<String, String> attrs) {
        this.timestamp = System.currentTimeMillis();
        this.event = event;
        // Attributes are copied into an unmodifiable map, so later changes to the caller's map do
        // not alter the step; null becomes an empty map.
        this.attrs = attrs == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(attrs));
    }
}
