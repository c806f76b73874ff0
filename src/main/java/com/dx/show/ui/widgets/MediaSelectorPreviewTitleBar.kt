/*
 * Lets the base class style the preview title bar, then enlarges the back button's touch target.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import com.luck.picture.lib.widget.PreviewTitleBar

class MediaSelectorPreviewTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PreviewTitleBar(context, attrs, defStyleAttr) {

    override fun setTitleBarStyle() {
        super.setTitleBarStyle()
        // This converts 48dp to pixels using the display density; for example, density 3 gives
        // 144px for both width and height.
        val touchSize = (48 * resources.displayMetrics.density).toInt()
        val lp = ivLeftBack.layoutParams
        lp.width = touchSize
        lp.height = touchSize
        ivLeftBack.layoutParams = lp
    }
}
