// Stand-in for LogX's default logger config builder.
package com.king.logx.logger.config;

public class DefaultLoggerConfig extends LoggerConfig {
    public static class Builder extends LoggerConfig.Builder {}
}
