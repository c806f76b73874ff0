package app.model

/** One day of the task centre's check-in strip: already checked, or still to come with its reward. */
sealed interface CheckInDay {
    val id: Int

    data class CheckedDay(override val id: Int, val statusText: String) : CheckInDay

    data class UncheckedDay(
        override val id: Int,
        val dayText: String,
        val rewardText: String,
        val nextText: String?,
    ) : CheckInDay
}
