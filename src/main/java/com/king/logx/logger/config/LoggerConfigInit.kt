package com.king.logx.logger.config

/**
 * No-op initializer: the logger builder keeps its existing defaults unchanged.
 */
object LoggerConfigInit : (LoggerConfig.Builder) -> Unit {
    override fun invoke(builder: LoggerConfig.Builder) {
        // Default configuration block: leaves the builder unchanged.
    }
}
