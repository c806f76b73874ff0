/*
 * Public-field export settings: which of logs, traces, crashes and config to include, and how many
 * days to cover.
 */
package com.ixlabex.trustads.sdk.api;

public final class ExportOptions {
    public final boolean includeLog;
    public final boolean includeTrace;
    public final boolean includeCrash;
    public final boolean includeConfig;
    public final int maxDays;

    /**
     * The defaults include all four kinds with maxDays of 3. maxDays is never validated, so zero
     * or a negative value is kept.
     */
    public ExportOptions() {
        this(true, true, true, true, 3);
    }

    public ExportOptions(
            boolean includeLog,
            boolean includeTrace,
            boolean includeCrash,
            boolean includeConfig,
            int maxDays
    ) {
        this.includeLog = includeLog;
        this.includeTrace = includeTrace;
        this.includeCrash = includeCrash;
        this.includeConfig = includeConfig;
        this.maxDays = maxDays;
    }
}
