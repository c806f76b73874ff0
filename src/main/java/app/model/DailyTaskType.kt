package app.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dx.show.R

/** The daily task kinds the task centre knows, by the server's trade type; the texts are the defaults for a blank server text. */
enum class DailyTaskType(
    val tradeType: Int,
    @StringRes val titleRes: Int,
    @StringRes val descRes: Int,
    @StringRes val buttonRes: Int,
    @DrawableRes private val icon: Int,
) {
    WATCH_DRAMA(1002, R.string.task_watch_drama_title, R.string.task_watch_drama_desc, R.string.task_watch_drama_button, R.drawable.ic_image_grid_video),
    PUBLISH_VIDEO(1003, R.string.task_publish_video_title, R.string.task_publish_video_desc, R.string.task_publish_video_button, R.drawable.call_video);

    @DrawableRes
    fun iconRes(): Int = icon

    companion object {
        fun fromTradeType(tradeType: Int?): DailyTaskType? = entries.firstOrNull { it.tradeType == tradeType }
    }
}
