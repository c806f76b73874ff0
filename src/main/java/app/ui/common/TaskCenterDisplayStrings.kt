/*
 * Task center labels and per-task-type texts; formatDayCount fills dayCountFormat with a count
 * using the device's default locale.
 */
package app.ui.common

import app.model.DailyTaskType
import java.util.Locale

data class TaskCenterDisplayStrings(
    val dayCountFormat: String,
    val checkedIn: String,
    val nextAvailable: String,
    val completed: String,
    val taskTypeTexts: Map<DailyTaskType, TaskDailyTaskTypeText>,
) {
    fun formatDayCount(count: Int): String =
        String.format(Locale.getDefault(), dayCountFormat, count)
}
