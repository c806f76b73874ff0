/*
 * Four live counters that all default to zero, so an empty instance is valid.
 */
package com.dx.show.app.data.model.entities

data class LiveMetrics(
    val onlineCount: Long = 0,
    val likeCount: Long = 0,
    val pv: Long = 0,
    val uv: Long = 0
)
