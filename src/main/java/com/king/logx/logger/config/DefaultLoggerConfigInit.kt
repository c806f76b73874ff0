package com.king.logx.logger.config

/**
 * No-op initializer: the builder keeps whatever defaults it already holds.
 */
object DefaultLoggerConfigInit : (DefaultLoggerConfig.Builder) -> Unit {
    override fun invoke(builder: DefaultLoggerConfig.Builder) {
        // Default configuration block: leaves the builder unchanged.
    }
}
