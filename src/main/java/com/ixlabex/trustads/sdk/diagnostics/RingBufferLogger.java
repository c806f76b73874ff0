/*
 * Keeps the most recent log events up to a fixed capacity, dropping the oldest when full, and
 * filters them by a minimum level. When that level is DEBUG or lower in enum order, each stored
 * event is also printed to logcat and to standard out or error. Long output lines are split into
 * numbered chunks of at most 3000 characters. All public methods synchronize on the instance, so
 * the level and buffer share one lock, and so does printing from log.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import android.util.Log;

import com.ixlabex.trustads.sdk.api.LogLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Bounded in-memory logger backed by {@link ArrayDeque}.
 */
public final class RingBufferLogger implements Logger {
    private static final String TAG = "AdSdk";
    /**
     * Largest number of characters printed per output line.
     */
    private static final int MAX_CHUNK_CHARS = 3000;

    /** Maximum number of retained events. */
    private final int capacity;

    /** Current minimum log level. */
    private LogLevel level = LogLevel.INFO;

    /** In-memory event buffer. */
    private final ArrayDeque<LogEvent> logs = new ArrayDeque<>();

    /**
     * Creates a ring-buffer logger with the given event capacity.
     */
    public RingBufferLogger(int capacity) {
        this.capacity = capacity;
    }

    @Override
    public synchronized void log(LogEvent event) {
        // An event passes only when its level is at or above the minimum by enum order; OFF
        // suppresses everything, including storage.
        if (event == null || level == LogLevel.OFF || event.level.ordinal() < level.ordinal()) {
            return;
        }
        // One eviction per add keeps at most capacity events for a positive capacity; with 2000,
        // the 2001st event evicts the first.
        if (logs.size() >= capacity) {
            logs.removeFirst();
        }
        logs.addLast(event);
        // Printing depends on the logger's minimum level, not the event's; above DEBUG, events are
        // stored but not printed.
        if (level.ordinal() <= LogLevel.DEBUG.ordinal()) {
            emit(event);
        }
    }

    @Override
    public synchronized void setLevel(LogLevel level) {
        this.level = level == null ? LogLevel.INFO : level;
    }

    @Override
    public synchronized List<LogEvent> snapshot() {
        return new ArrayList<>(logs);
    }

    /**
     * Emits debug-visible log lines to both Android logcat and stdout/stderr-style console.
     */
    private void emit(LogEvent event) {
        String line = event.toLine();
        List<String> chunks = chunk(line, MAX_CHUNK_CHARS);
        int total = chunks.size();
        for (int index = 0; index < total; index++) {
            // Several chunks get an [i/n] prefix; e.g. a 7000-character line prints as [1/3] and
            // [2/3] with 3000 characters each, then [3/3] with 1000.
            String output = total == 1 ? chunks.get(index) : "[" + (index + 1) + "/" + total + "] " + chunks.get(index);
            Log.println(toPriority(event.level), TAG, output);
            // Events at WARN or above by enum order go to standard error, others to standard out.
            if (event.level.ordinal() >= LogLevel.WARN.ordinal()) {
                System.err.println(output);
            } else {
                System.out.println(output);
            }
        }
    }

    /**
     * Splits long log content into chunks of at most {@code max} characters.
     */
    private static List<String> chunk(String line, int max) {
        List<String> result = new ArrayList<>();
        // A null or empty line still yields one empty chunk, so one output line is printed.
        if (line == null || line.isEmpty()) {
            result.add("");
            return result;
        }
        // A chunk size of at least 1 keeps the loop advancing if max is zero or negative.
        int chunkSize = Math.max(1, max);
        for (int index = 0; index < line.length(); index += chunkSize) {
            result.add(line.substring(index, Math.min(line.length(), index + chunkSize)));
        }
        return result;
    }

    /**
     * Maps SDK log levels to Android logcat priorities.
     */
    private static int toPriority(LogLevel level) {
        // Null and OFF map to INFO; FATAL maps to ASSERT, the highest logcat priority.
        if (level == null) {
            return Log.INFO;
        }
        switch (level) {
            case VERBOSE:
                return Log.VERBOSE;
            case DEBUG:
                return Log.DEBUG;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            case FATAL:
                return Log.ASSERT;
            case OFF:
            default:
                return Log.INFO;
        }
    }
}
