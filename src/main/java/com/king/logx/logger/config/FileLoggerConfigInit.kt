package com.king.logx.logger.config

/**
 * No-op initializer: the file builder keeps its existing defaults unchanged.
 */
object FileLoggerConfigInit : (FileLoggerConfig.Builder) -> Unit {
    override fun invoke(builder: FileLoggerConfig.Builder) {
        // Default configuration block: leaves the builder unchanged.
    }
}
