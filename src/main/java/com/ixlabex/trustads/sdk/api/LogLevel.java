/*
 * Log severities from VERBOSE up to FATAL, plus OFF.
 */
package com.ixlabex.trustads.sdk.api;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
    OFF
}
