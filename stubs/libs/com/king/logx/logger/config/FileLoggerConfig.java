// Stand-in for LogX's file logger config builder.
package com.king.logx.logger.config;

public class FileLoggerConfig extends LoggerConfig {
    public static class Builder extends LoggerConfig.Builder {}
}
