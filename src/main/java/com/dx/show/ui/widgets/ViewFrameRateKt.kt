/*
 * Requests the attached display's maximum refresh rate for the view; without a display it does
 * nothing.
 */
package com.dx.show.ui.widgets

import android.os.Build
import android.view.View
import com.dx.show.app.core.util.maxRefreshRate

/**
 * 按所在显示器为 View 请求帧率，仅 Android 15+ 生效，更低版本忽略。
 */
fun View.applyPreferredRefreshRate() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return
    val display = display ?: return
    this.setRequestedFrameRate(display.maxRefreshRate)
}
