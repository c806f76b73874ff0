/*
 * Callable that sets the window's dim amount, skipping null windows.
 */
package app.action

import android.view.Window

/**
 * 将窗口遮罩暗度设为 0.45。
 */
class WindowDimAction(
    private val window: Window?,
) : () -> Unit {
    override fun invoke() {
        window?.setDimAmount(0.45f)
    }
}
