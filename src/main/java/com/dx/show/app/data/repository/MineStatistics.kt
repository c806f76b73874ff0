/*
 * Holds seven profile counters, each defaulting to zero when absent.
 */
package com.dx.show.app.data.repository

data class MineStatistics(
    val collection: Int = 0,
    val history: Int = 0,
    val visitor: Int = 0,
    val regular: Int = 0,
    val good: Int = 0,
    val fans: Int = 0,
    val follower: Int = 0,
)
