/*
 * Title, description and button text for one daily task type.
 */
package app.ui.common

data class TaskDailyTaskTypeText(
    val title: String,
    val desc: String,
    val button: String,
)
