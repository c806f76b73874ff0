/*
 * Span that runs the given callback when clicked and draws its text in a fixed color.
 */
package com.dx.show.app.viewmodel

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 支持点击事件和自定义颜色的 ClickableSpan
 */
class ColoredClickableSpan(
	private val action: () -> Unit,
	private val color: Int,
) : ClickableSpan() {
	override fun onClick(view: View) {
		action()
	}
	/**
	 * Removes the default link underline and draws bold text, using the constructor color instead
	 * of the theme's link color.
	 */
	override fun updateDrawState(ds: TextPaint) {
		ds.color = color
		ds.isUnderlineText = false
		ds.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
	}
}
