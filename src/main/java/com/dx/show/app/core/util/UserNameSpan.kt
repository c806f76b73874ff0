/*
 * Bold span that also paints its text in a fixed color and carries a userId and a name.
 */
package com.dx.show.app.core.util

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.StyleSpan

/**
 * 用户名 Span——对用户名进行加粗并设置颜色
 * 封装 userId 与显示名称，updateDrawState() 将文字颜色设为构造时传入的颜色。
 */
class UserNameSpan(
    val userId: String,
    val name: String,
    private val color: Int
) : StyleSpan(Typeface.BOLD) {
    override fun updateDrawState(textPaint: TextPaint) {
        super.updateDrawState(textPaint)
        // The superclass call applies bold, and the color is then set on the same paint.
        textPaint.color = color
    }
}
