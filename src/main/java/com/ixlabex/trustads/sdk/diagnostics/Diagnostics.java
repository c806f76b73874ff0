/*
 * Bundles a logger, a trace recorder, a crash guard that logs through that same logger, and a
 * no-op ANR monitor. export writes their current contents to one text file in a subfolder of the
 * app cache directory. It reports the file through the callback, or reports any throwable as an
 * error. Each section is read through its snapshot method, so the file reflects the state at the
 * moment it is read.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import android.content.Context;

import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdStage;
import com.ixlabex.trustads.sdk.api.ExportCallback;
import com.ixlabex.trustads.sdk.api.ExportOptions;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Diagnostics facade for SDK logs, traces, crash snapshots and export operations.
 */
public final class Diagnostics {
    /** Structured in-memory logger. */
    private final Logger logger;

    /** Request-scoped trace recorder. */
    private final TraceRecorder traceRecorder;

    /** Crash snapshot collector that wraps the host uncaught exception handler. */
    private final CrashGuard crashGuard;

    /** ANR monitor. */
    private final AnrMonitor anrMonitor;

    /**
     * Creates diagnostics with the default logger and trace recorder.
     */
    public Diagnostics() {
        // The default buffer keeps the latest 2000 log events; older ones are dropped by the
        // logger.
        this(new RingBufferLogger(2000), new InMemoryTraceRecorder());
    }

    /**
     * Creates diagnostics with custom logger and trace recorder implementations.
     */
    public Diagnostics(Logger logger, TraceRecorder traceRecorder) {
        this.logger = logger;
        this.traceRecorder = traceRecorder;
        // The crash guard gets this same logger, so each recorded exception is also logged as an
        // event here.
        this.crashGuard = new ChainedCrashGuard(logger);
        // ANR monitoring is off here: start and stop have no effect.
        this.anrMonitor = new NoOpAnrMonitor();
    }

    public Logger getLogger() {
        return logger;
    }

    public TraceRecorder getTraceRecorder() {
        return traceRecorder;
    }

    public CrashGuard getCrashGuard() {
        return crashGuard;
    }

    public AnrMonitor getAnrMonitor() {
        return anrMonitor;
    }

    /**
     * Exports selected diagnostic sections to a text file under the cache directory.
     */
    public void export(Context context, ExportOptions options, ExportCallback callback) {
        try {
            // The folder lives under the app cache directory; the result of mkdirs is not checked,
            // so a missing folder shows up as an exception from FileWriter, caught below.
            File dir = new File(context.getCacheDir(), "adsdk-diagnostics");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name carries local date and time to the second, formatted with the US locale so
            // the digits are ASCII.
            String name = "adsdk_diagnostics_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
                    + ".txt";
            File file = new File(dir, name);
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("AdSDK Diagnostics\n");
                writer.write("generatedAt=" + System.currentTimeMillis() + "\n");
                // A null options object includes every section; otherwise each flag selects its
                // own section.
                if (options == null || options.includeLog) {
                    writer.write("\n[logs]\n");
                    for (LogEvent event : logger.snapshot()) {
                        writer.write(event.toLine() + "\n");
                    }
                }
                if (options == null || options.includeTrace) {
                    writer.write("\n[traces]\n");
                    for (Map.Entry<String, List<TraceStep>> entry : traceRecorder.snapshotAll().entrySet()) {
                        writer.write("requestId=" + entry.getKey() + "\n");
                        for (TraceStep step : entry.getValue()) {
                            // Each step line is indented and holds the epoch-millisecond
                            // timestamp, event name, and attribute map string.
                            writer.write("  " + step.timestamp + " " + step.event + " " + step.attrs + "\n");
                        }
                    }
                }
                if (options == null || options.includeCrash) {
                    writer.write("\n[crashes]\n");
                    for (String crash : crashGuard.snapshot()) {
                        writer.write(crash + "\n");
                    }
                }
            }
            // Runs after try-with-resources has closed the writer, so the file is fully written
            // when the callback sees it.
            callback.onSuccess(file);
        } catch (Throwable t) {
            // Any throwable, such as a null context or a write error, becomes an AdError with code
            // 99999 in the REPORT stage carrying the cause; the other arguments are null.
            callback.onFailed(new AdError(
                    99999,
                    "export diagnostics failed",
                    AdStage.REPORT,
                    null,
                    null,
                    null,
                    null,
                    null,
                    t
            ));
        }
    }
}
