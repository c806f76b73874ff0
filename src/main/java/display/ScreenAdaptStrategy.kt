package display

import android.app.Activity
import android.content.res.Resources
import me.jessyan.autosize.AutoAdaptStrategy
import me.jessyan.autosize.AutoSizeConfig

/**
 * Scales the activity's density so that the configured design width in dp fills the screen width.
 */
class ScreenAdaptStrategy : AutoAdaptStrategy {
    override fun applyAdapt(target: Any, activity: Activity) {
        val designWidth = AutoSizeConfig.getInstance().designWidthInDp
        if (designWidth <= 0) return
        val system = Resources.getSystem().displayMetrics
        val density = system.widthPixels.toFloat() / designWidth
        val metrics = activity.resources.displayMetrics
        metrics.scaledDensity = density * (system.scaledDensity / system.density)
        metrics.density = density
        metrics.densityDpi = (density * 160).toInt()
    }
}
