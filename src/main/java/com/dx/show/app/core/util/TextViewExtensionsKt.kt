package com.dx.show.app.core.util

import android.widget.TextView

/**
 * 通过 EmojiHelper 按当前行高构建文本并设置到 TextView。
 *
 * @param value 要显示的文本，为 null 时显示空文本
 */
fun TextView.setFormattedText(value: CharSequence?) {
    // Reads the current lineHeight, so set the text size before calling.
    text = EmojiHelper.buildEmojiText(
        context, value ?: "", lineHeight
    )
}
