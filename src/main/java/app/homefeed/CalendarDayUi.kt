/*
 * Display data for one calendar day cell, with an optional price label.
 */
package app.homefeed

data class CalendarDayUi(
    val dateMillis: Long,
    val dayOfMonth: Int,
    val inDisplayedMonth: Boolean, // 是否属于本月
    val selectable: Boolean,
    val priceText: String?
)
