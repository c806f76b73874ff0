/*
 * Orders spans by their start offset in the given Spanned. For example, spans starting at 5 and at
 * 2 compare positive, so the one at 2 sorts first.
 */
package com.dx.show.app.viewmodel

import android.text.Spanned
import android.text.style.ClickableSpan
import kotlin.comparisons.compareValues

/** 按 span 起始位置排序 */
class SpanStartComparator(private val spanned: Spanned) : Comparator<Any> {
	override fun compare(a: Any, b: Any): Int {
		// Any element that is not a ClickableSpan throws ClassCastException.
		val startA = spanned.getSpanStart(a as ClickableSpan)
		val startB = spanned.getSpanStart(b as ClickableSpan)
		return compareValues(startA, startB)
	}
}
