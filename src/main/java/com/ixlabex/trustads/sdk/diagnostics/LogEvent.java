package com.ixlabex.trustads.sdk.diagnostics;

import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.LogLevel;

/**
 * Structured SDK diagnostic log event.
 */
public final class LogEvent {
    /** Event timestamp in milliseconds since epoch. */
    public final long timestamp = System.currentTimeMillis();

    /** Event severity. */
    public final LogLevel level;

    /** Event name such as {@code sdk_exception}. */
    public final String event;

    /** Optional human-readable message. */
    public final String message;

    /** Request id for correlating events. */
    public final String requestId;

    /** SDK session id. */
    public final String sessionId;

    /** Business slot id. */
    public final String slotId;

    /** Ad source when known. */
    public final String source;

    /** SDK stage when known. */
    public final AdStage stage;

    /** Duration in milliseconds. */
    public final Long durationMs;

    /** Optional throwable attached to the event. */
    public final Throwable error;

    /** Thread name captured when the event is created. */
    public final String thread;

    /**
     * Creates an immutable log event from a builder.
     */
    private LogEvent(Builder builder) {
        // The timestamp initializer has already run, so the time reflects the moment build() is
        // called.
        this.level = builder.level;
        this.event = builder.event;
        this.message = builder.message;
        this.requestId = builder.requestId;
        this.sessionId = builder.sessionId;
        this.slotId = builder.slotId;
        this.source = builder.source;
        this.stage = builder.stage;
        this.durationMs = builder.durationMs;
        this.error = builder.error;
        // Captures the thread that calls build(), which may differ from the thread that created
        // the builder.
        this.thread = Thread.currentThread().getName();
    }

    /**
     * Renders the event as one diagnostics line for export and logcat.
     */
    public String toLine() {
        // Null fields render as the text null. The error shows only its class name and message,
        // with no stack trace.
        return "ts=" + timestamp
                + " level=" + level
                + " event=" + event
                + " stage=" + stage
                + " requestId=" + requestId
                + " sessionId=" + sessionId
                + " slotId=" + slotId
                + " source=" + source
                + " durationMs=" + durationMs
                + " thread=" + thread
                + " message=" + message
                + " error=" + (error == null ? "" : error.getClass().getName() + ":" + error.getMessage());
    }

    /**
     * Builder for {@link LogEvent}.
     */
    public static final class Builder {
        /** Required event severity. */
        private final LogLevel level;

        /** Required event name. */
        private final String event;

        /** Optional human-readable message. */
        private String message = "";

        /** Optional request id. */
        private String requestId;

        /** Optional session id. */
        private String sessionId;

        /** Optional slot id. */
        private String slotId;

        /** Optional ad source. */
        private String source;

        /** Optional SDK stage. */
        private AdStage stage;

        /** Optional duration in milliseconds. */
        private Long durationMs;

        /** Optional throwable. */
        private Throwable error;

        /**
         * Creates a builder with required severity and event name.
         */
        public Builder(LogLevel level, String event) {
            this.level = level;
            this.event = event;
        }

        /**
         * Sets the human-readable message.
         */
        public Builder message(String message) {
            // Passing null replaces the default empty message, and toLine then prints null.
            this.message = message;
            return this;
        }

        /**
         * Sets the request id.
         */
        public Builder requestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        /**
         * Sets the session id.
         */
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Sets the slot id.
         */
        public Builder slotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /**
         * Sets the ad source.
         */
        public Builder source(String source) {
            this.source = source;
            return this;
        }

        /**
         * Sets the SDK stage.
         */
        public Builder stage(AdStage stage) {
            this.stage = stage;
            return this;
        }

        /**
         * Sets the duration in milliseconds.
         */
        public Builder durationMs(Long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        /**
         * Attaches a throwable.
         */
        public Builder error(Throwable error) {
            this.error = error;
            return this;
        }

        /**
         * Builds the immutable event.
         */
        public LogEvent build() {
            // Each call creates a new event from the builder's current fields, so one builder can
            // produce several events.
            return new LogEvent(this);
        }
    }
}
