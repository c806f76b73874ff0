/*
 * Compares dotted numeric version strings segment by segment after normalizing them. The shorter
 * segment list is padded with 0. Normalization trims whitespace, requires digits and dots only,
 * and strips leading zeros from each segment. A version with any other text, such as a letter
 * prefix or suffix, cannot be compared, and both public checks then return false.
 */
package com.dx.show.app.core.util

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.math.max

/**
 * 版本号比较工具。
 * 约束：
 * 1. 任一版本号无法解析即返回 null，调用方必须自行兜底。
 * 2. 版本分段数量不同时，缺失分段按 0 参与比较。
 * 3. 单个分段先按长度比较，再按字典序比较。
 */
@StabilityInferred(parameters = 0)
object VersionComparer {
    private val versionPattern = Regex("""(\d+(?:\.\d+)*)""")

    // 给定两个版本号比较大小，返回负数/0/正数；无法比较则返回 null
    private fun compareVersions(
        left: String?,
        right: String?,
    ): Int? {
        val leftSegments = splitVersion(left) ?: return null
        val rightSegments = splitVersion(right) ?: return null
        val maxSize = max(leftSegments.size, rightSegments.size)
        for (index in 0 until maxSize) {
            // Missing segments count as 0, so 1.2 and 1.2.0 compare equal.
            val leftValue = leftSegments.getOrElse(index) { "0" }
            val rightValue = rightSegments.getOrElse(index) { "0" }
            val comparison = compareSegments(leftValue, rightValue)
            if (comparison != 0) return comparison
        }
        return 0
    }

    // 判断是否有新版本可用（目标版本号大于当前版本号）
    fun isUpdateAvailable(
        currentVersion: String?,
        targetVersion: String?,
    ): Boolean = compareVersions(targetVersion, currentVersion)?.let { it > 0 } ?: false

    // 判断两个版本号是否相等
    fun isSameVersion(
        left: String?,
        right: String?,
    ): Boolean = compareVersions(left, right)?.let { it == 0 } ?: false

    // 将版本号按 . 拆分成分段
    private fun splitVersion(version: String?): List<String>? {
        val normalized = normalizeVersion(version) ?: return null
        return normalized.split('.')
    }

    // 裁剪空白并标准化版本号，去除各分段的前导零。
    fun normalizeVersion(version: String?): String? {
        val trimmed = version?.trim().orEmpty()
        val match = versionPattern.matchEntire(trimmed) ?: return null
        return match.groupValues[1]
            .split('.')
            .joinToString(".") { segment -> segment.trimStart('0').ifEmpty { "0" } }
    }

    // 比较单个版本分段（优先按长度，再按字典序）
    private fun compareSegments(
        left: String,
        right: String,
    ): Int =
        if (left.length != right.length) {
            // With leading zeros already stripped, the longer digit string is the larger number,
            // so 10 beats 9 without parsing and without overflow on very long segments.
            left.length.compareTo(right.length)
        } else {
            left.compareTo(right)
        }
}
