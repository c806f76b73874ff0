package app.model

/** One row of the task centre's daily tasks, its texts already resolved. */
data class DailyTaskItem(
    val id: Int,
    val taskType: DailyTaskType,
    val title: String,
    val desc: String,
    val rewardText: String,
    val buttonText: String,
    val completed: Boolean,
    val completeCount: Int,
    val dailyLimit: Int,
    val actionType: String,
    val actionPath: String,
    val showDivider: Boolean,
)
