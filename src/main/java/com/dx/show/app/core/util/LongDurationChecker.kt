package com.dx.show.app.core.util

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 长时长判定：统一阈值做开关控制。
 * 约束：
 * 1. 大于 5 分钟（300_000ms）视为长时长。
 * 2. 时长为空时返回 false。
 */
@StabilityInferred(parameters = 1)
object LongDurationChecker {
    // 是否为长时长（>5 分钟）
    fun isLongDuration(durationMs: Long?): Boolean = durationMs != null && durationMs > 300_000L
}
