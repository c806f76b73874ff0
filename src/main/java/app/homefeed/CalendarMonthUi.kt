/*
 * Display data for one calendar month: its title and day cells.
 */
package app.homefeed

data class CalendarMonthUi(
    val year: Int,
    val month: Int,
    val title: String,
    val days: List<CalendarDayUi>
)
