/*
 * Collects exception reports as text and logs each one as an ERROR sdk_exception event. It can
 * install itself as the process default uncaught exception handler while still passing each crash
 * to the handler that was there before. Reports build up in a copy-on-write list, so snapshot can
 * copy them while other threads add.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import android.content.Context;

import com.ixlabex.trustads.sdk.api.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ChainedCrashGuard implements CrashGuard {
    private final CopyOnWriteArrayList<String> crashes = new CopyOnWriteArrayList<>();
    private final Logger logger;
    /**
     * Set by the first install; later calls return early so the default handler is not wrapped
     * twice.
     */
    private volatile boolean installed;

    public ChainedCrashGuard(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void install(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        // The previous handler is captured before replacement, so each crash is recorded first and
        // then forwarded to it; with no previous handler the crash is only recorded.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // The thread name and process id go into the extra map, e.g. "main,pid=1234" under key
            // "thread".
            recordException(throwable, Collections.singletonMap(
                    "thread", thread.getName() + ",pid=" + android.os.Process.myPid()
            ));
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    @Override
    public void recordException(Throwable throwable, Map<String, String> extra) {
        StringWriter writer = new StringWriter();
        // Each report starts with the extra map's string form, then the stack trace; a null
        // throwable gives only that line and an event with an empty message.
        writer.append("extra=").append(String.valueOf(extra)).append('\n');
        if (throwable != null) {
            throwable.printStackTrace(new PrintWriter(writer));
        }
        crashes.add(writer.toString());
        logger.log(new LogEvent.Builder(LogLevel.ERROR, "sdk_exception")
                .message(throwable == null ? "" : throwable.getMessage())
                .error(throwable)
                .build());
    }

    @Override
    public List<String> snapshot() {
        // Returns a copy, so callers cannot change the stored reports.
        return new ArrayList<>(crashes);
    }
}
