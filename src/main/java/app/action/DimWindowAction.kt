package app.action

import android.view.Window

/**
 * 设置遮罩透明度
 *
 * @property window 当前遮罩弹窗对应的窗口实例。
 */
class DimWindowAction(
    private val window: Window?,
) : () -> Unit {
    /**
     * 调整窗口遮罩透明度。
     */
    override fun invoke() {
        /**
         * 调整窗口遮罩透明度。
         */
        window?.setDimAmount(0.45f)
    }
}
