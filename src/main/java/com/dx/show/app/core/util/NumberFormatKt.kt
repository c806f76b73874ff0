package com.dx.show.app.core.util

import java.text.NumberFormat
import java.util.Locale

/**
 * 将 Int 转换为当前 locale 的千分位格式。
 * 有逗号分隔符的语言（英语等，如 55,900）沿用逗号；无分隔符的语言（如印尼语，如 55.900）沿用点号。
 */
fun Int.formatInt(): String =
  NumberFormat.getIntegerInstance(Locale.getDefault()).format(this)

/**
 * 将 Long 转换为当前 locale 的千分位格式。
 * 有逗号分隔符的语言（英语等，如 55,900）沿用逗号；无分隔符的语言（如印尼语，如 55.900）沿用点号。
 */
fun Long.formatLong(): String =
  NumberFormat.getIntegerInstance(Locale.getDefault()).format(this)
