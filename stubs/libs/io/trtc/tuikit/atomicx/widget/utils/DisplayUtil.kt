// Stand-in for TUIKit AtomicX widgets' display helper (outside SDK, not served): dp to pixels.
package io.trtc.tuikit.atomicx.widget.utils

import android.content.Context

object DisplayUtil {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
