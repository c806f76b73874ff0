package app.logging

import android.util.TypedValue
import app.init.ApplicationHolder

/**
 * Uses application display metrics and truncates toward zero. For example, 1 dp at density 2.75
 * gives 2 px.
 */
inline fun Int.dpToPx(): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), ApplicationHolder.getApplication().resources.displayMetrics).toInt()
}

/** [dpToPx] for callers that pass the value. */
@JvmName("dpToPxOf")
fun dpToPx(dp: Number): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), ApplicationHolder.getApplication().resources.displayMetrics
).toInt()

/** This many dp in pixels. */
val Int.dp: Int get() = dpToPx()
