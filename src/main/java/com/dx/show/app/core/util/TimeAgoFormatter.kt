/*
 * Turns a timestamp string into relative-time text. parseTimestamp accepts epoch seconds, epoch
 * milliseconds or one of several date patterns. formatRelativeTime then picks a bucket by elapsed
 * time and formats it through string resources. Beyond eight days it falls back to an absolute
 * date from TimeTextFormatter. Input that cannot be parsed is returned unchanged, and
 * createFormatter fixes the current time once so every row of a list is measured against the same
 * instant.
 */
package com.dx.show.app.core.util

import app.init.ApplicationHolder
import app.resources.AppResources
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/*
 * 动态相对时间格式化。
 * 规则：
 * - 10 秒内：固定文案
 * - 10 秒到 1 分钟：按秒
 * - 1 分钟到 1 小时：按分钟
 * - 1 小时到 1 天：按小时
 * - 1 天到 1 周：按天
 * - 1 周到 8 天：固定值 1
 * - 超出 8 天：直接展示具体日期
 * - 无法识别时返回原始文本
 */

private val DATE_PATTERNS =
    listOf(
        "yyyy-MM-dd HH:mm:ss",
        "",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm",
    )

// 创建固定当前时间的格式化器，供列表层避免重复创建 lambda。
fun createFormatter(
    nowMillis: Long = System.currentTimeMillis(),
): (String) -> String = { value ->
    value.formatRelativeTime(nowMillis = nowMillis)
}

// 格式化为相对时间文本。
fun String.formatRelativeTime(
    nowMillis: Long = System.currentTimeMillis(),
    timeZone: TimeZone = TimeZone.getDefault(),
    formatText: (resId: Int, value: Long) -> String = { resId, value ->
        ApplicationHolder.getApplication().getString(resId, value)
    },
): String {
    val targetMillis = parseTimestamp(timeZone) ?: return this
    // 时间差为负时统一钳到 0，避免显示异常极值。
    val diffMillis = (nowMillis - targetMillis).coerceAtLeast(0L)
    val seconds = 1_000L
    val minutes = 60_000L
    val hours = 3_600_000L
    val days = 86_400_000L
    val weeks = 604_800_000L
    return when {
        // Future times are clamped to zero, so they land here as well. In the buckets below,
        // division truncates, so a 119_000 ms gap shows 1 minute.
        diffMillis <= seconds * 10L -> formatText(AppResources.ResourceIds2.relativeTimeJustNow, 0L)
        diffMillis < minutes -> formatText(AppResources.ResourceIds2.relativeTimeSeconds, diffMillis / seconds)
        diffMillis < hours -> formatText(AppResources.ResourceIds2.relativeTimeMinutes, diffMillis / minutes)
        diffMillis < days -> formatText(AppResources.ResourceIds2.relativeTimeHours, diffMillis / hours)
        diffMillis < weeks -> formatText(AppResources.ResourceIds2.relativeTimeDays, diffMillis / days)
        // 不足 8 天按固定值 1 展示
        diffMillis < weeks + days -> formatText(AppResources.ResourceIds2.relativeTimeLastWeek, 1L)
        else -> TimeTextFormatter.formatTimestamp(targetMillis, nowMillis, timeZone)
    }
}

private fun String.parseTimestamp(
    timeZone: TimeZone,
): Long? {
    val trimmed = trim()
    if (trimmed.isEmpty()) return null
    val timestamp = trimmed.toLongOrNull()
    if (timestamp != null) {
        // 同时兼容秒级与毫秒级时间戳（<= 10 位按秒处理）
        return if (trimmed.length <= 10) {
            timestamp * 1000L
        } else {
            timestamp
        }
    }
    // Patterns are tried in order with a fresh SimpleDateFormat each time, so no formatter
    // instance is shared. Strict parsing plus the full-length check rejects partial matches such
    // as trailing text.
    DATE_PATTERNS.forEach { pattern ->
        val position = ParsePosition(0)
        val formatter =
            SimpleDateFormat(pattern, Locale.ROOT).apply {
                isLenient = false
                setTimeZone(timeZone)
            }
        val parsed = formatter.parse(trimmed, position)
        if (parsed != null && position.index == trimmed.length) {
            return parsed.time
        }
    }
    return null
}
