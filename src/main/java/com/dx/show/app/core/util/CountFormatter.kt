/*
 * Abbreviates a count by dividing it by a locale-dependent step and appending a unit, keeping at
 * most one truncated decimal digit. The Int and numeric-text entry points both convert to Long and
 * go through formatCount.
 */
package com.dx.show.app.core.util

import java.util.Locale

/*
 * 数字缩写格式化工具。
 * 约束：
 * 1. 小于当前单位步长时直接输出原值
 * 2. 进阶单位优先于基础单位，避免出现 1000k 这种错误展示
 * 3. 小数点后最多保留一位，小数位为 0 时不保留小数
 */

// 按环境语言格式化数字缩写，适配数字型文案
fun Int.formatInt(
    locale: Locale = Locale.getDefault(),
): String = toLong().formatCount(locale)

// 按当前语言格式化数字缩写
fun Long.formatCount(
    locale: Locale = Locale.getDefault(),
): String {
    val supportsComplexUnit = locale.language == ""
    val count = this
    val step =
        when {
            !supportsComplexUnit && count >= 1_000_000_000L -> 1_000_000_000L
            !supportsComplexUnit && count >= 1_000_000L -> 1_000_000L
            !supportsComplexUnit -> 1_000L
            else -> 10_000L
        }
    // Values below the step are returned as plain digits, and so is every negative value.
    if (count < step) return count.toString()
    val unit =
        when {
            supportsComplexUnit -> ""
            step == 1_000_000_000L -> ""
            step == 1_000_000L -> ""
            else -> ""
        }
    val whole = count / step
    // For 1_234_567 with step 1_000_000, the remainder 234_567 divided by 100_000 gives 2, so the
    // text is 1.2 plus the unit. The digit is truncated, not rounded.
    val fraction = (count % step) / (step / 10)
    return if (fraction == 0L) {
        "$whole$unit"
    } else {
        "$whole.$fraction$unit"
    }
}

// 仅对纯数字字符串（可含逗号）按语言缩写，非数字保持原文
fun String.formatNumberText(
    locale: Locale = Locale.getDefault(),
): String {
    // Spaces are trimmed and commas removed before parsing, but non-numeric input is returned as
    // given, untrimmed.
    val value = trim().replace(",", "").toLongOrNull() ?: return this
    return value.formatCount(locale)
}
