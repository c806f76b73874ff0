// Stand-in for LogX's logger config builders (the tree's *LoggerConfigInit objects take them).
package com.king.logx.logger.config;

public class LoggerConfig {
    public static class Builder {}
}
