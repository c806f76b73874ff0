/*
 * Contract for a structured logger with an adjustable minimum level and a copy of retained events.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import com.ixlabex.trustads.sdk.api.LogLevel;

import java.util.List;

public interface Logger {
    void log(LogEvent event);

    void setLevel(LogLevel level);

    List<LogEvent> snapshot();
}
