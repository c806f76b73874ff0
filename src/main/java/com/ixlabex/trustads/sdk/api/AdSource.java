/*
 * One ad source within a slot's configuration: source name, media id, the source's own slot id, a
 * priority and a per-source timeout.
 */
package com.ixlabex.trustads.sdk.api;

public final class AdSource {
    private final String source;
    private final String mediaId;
    private final String sourceSlotId;
    private final int priority;
    private final long timeoutMs;

    /**
     * Only the timeout is validated. Zero is accepted and, per the message, disables timeout
     * control. The priority is stored even when isEnabledPriority would reject it.
     */
    public AdSource(String source, String mediaId, String sourceSlotId, int priority, long timeoutMs) {
        if (timeoutMs < 0L) {
            throw new IllegalArgumentException("timeoutMs must be >= 0; 0 disables timeout control");
        }
        this.source = source;
        this.mediaId = mediaId;
        this.sourceSlotId = sourceSlotId;
        this.priority = priority;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Enabled priorities form the closed range 1 to 10: 1 and 10 pass, while 0 and 11 do not.
     */
    public static boolean isEnabledPriority(int priority) {
        return priority >= 1 && priority <= 10;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getPriority() {
        return priority;
    }

    public String getSource() {
        return source;
    }

    public String getSourceSlotId() {
        return sourceSlotId;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }
}
