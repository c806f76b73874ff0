/*
 * Picks a media cache stage from a fixed ladder of 2 to 10 GiB. Stages outside the ladder are
 * first reset to 2 GiB. The stage moves up one rung when image or video usage reaches four fifths
 * of the current stage's budget. It never moves past the rung that covers the limit's total bytes.
 */
package com.dx.show.app.core.util

import androidx.compose.runtime.internal.StabilityInferred

/**
 * 内存档位选择工具：负责按使用率判断是否升档。
 *
 * 约束与边界：
 * - 升档阈值固定为 4/5
 * - 升档同时考虑图片与视频用量
 * - 档位不超过上限总容量对应的档位
 * - 仅使用预设档位，不允许中间值写入
 */
@StabilityInferred(parameters = 0)
internal object MemoryStageSelector {
    /**
     * Ascending 2, 4, 6, 8 and 10 GiB, which the index lookups depend on.
     */
    val STAGE_SIZES: List<Long> = (2L..10L step 2).map { it * 1024 * 1024 * 1024 }

    /**
     * 按使用率选择档位容量（4/5 阈值升档）。
     */
    fun selectStageBytes(
        stageBytes: Long,
        limit: MediaCacheBudget,
        imageUsedBytes: Long,
        videoUsedBytes: Long,
    ): Long {
        val normalizedBytes = normalizeStage(stageBytes)
        val currentIndex = STAGE_SIZES.indexOf(normalizedBytes)
        // 首个不小于上限总容量的档位，找不到时取最高档
        val maxIndex = STAGE_SIZES.indexOfFirst { it >= limit.totalBytes }.takeIf { it >= 0 } ?: STAGE_SIZES.lastIndex
        // A stage already above the cap rung is pulled down to it without looking at usage.
        if (currentIndex > maxIndex) {
            return STAGE_SIZES[maxIndex]
        }
        val currentBudget = limit.capToStage(normalizedBytes)
        var effectiveBytes = normalizedBytes
        if (isOverRatio(imageUsedBytes, currentBudget.imageBytes) ||
            isOverRatio(videoUsedBytes, currentBudget.videoMb * 1024 * 1024)
        ) {
            // Moves up only while the capped budget is still below the limit total.
            if (currentBudget.totalBytes < limit.totalBytes) {
                effectiveBytes = STAGE_SIZES[(currentIndex + 1).coerceAtMost(STAGE_SIZES.lastIndex)]
            }
        }
        return effectiveBytes
    }

    /**
     * Integer math: with a total of 1000, usage from 800 counts. A zero or negative total never
     * counts.
     */
    private fun isOverRatio(
        used: Long,
        total: Long,
    ): Boolean = total > 0 && used >= total * 4 / 5

    fun normalizeStage(stageBytes: Long): Long =
        if (STAGE_SIZES.contains(stageBytes)) {
            stageBytes
        } else {
            2L * 1024 * 1024 * 1024
        }
}
