package app.homefeed

/** How a calendar day cell shows the selection: the single pick, a range's ends, inside a range, or none. */
enum class DayState {
    NONE,
    SELECTED,
    RANGE_START,
    RANGE_END,
    IN_RANGE
}
