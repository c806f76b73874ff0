/*
 * Defines four button size presets in dp and turns each dimension into pixels for a given context
 * through DisplayUtil.
 */
package io.trtc.tuikit.atomicx.widget.basicwidget.button

import android.content.Context
import io.trtc.tuikit.atomicx.widget.utils.DisplayUtil

enum class ButtonSize(val heightDp: Float, val minWidthDp: Float, val iconSizeDp: Float) {
    XS(24f, 48f, 14f),
    S(32f, 64f, 16f),
    M(40f, 80f, 20f),
    /**
     * M and L share a 20 dp icon, so from M to L only the height and minimum width grow.
     */
    L(48f, 96f, 20f);

    fun getHeightPx(context: Context): Int {
        return DisplayUtil.dp2px(context, heightDp)
    }

    fun getIconSizePx(context: Context): Int {
        return DisplayUtil.dp2px(context, iconSizeDp)
    }

    fun getMinWidthPx(context: Context): Int {
        return DisplayUtil.dp2px(context, minWidthDp)
    }
}
