/*
 * Task center display values: preformatted income and streak texts, today's check-in flag, reward
 * and task lists.
 */
package app.ui.common

import app.model.CheckInDay
import app.model.DailyTaskItem

data class TaskCenterDisplayContent(
    val totalIncomeText: String,
    val taskIncomeText: String,
    val signIncomeText: String,
    val continuousSignCountText: String,
    val signedToday: Boolean,
    val checkInRewardItems: List<CheckInDay>,
    val dailyTaskItems: List<DailyTaskItem>,
)
