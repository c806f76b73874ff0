/*
 * Extends the picker's confirm bar so that it hides itself when nothing is selected and empty
 * results are not allowed. Each time the selection changes, it reports its visibility to an
 * optional callback.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.resources.StringIds
import com.luck.picture.lib.R
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.widget.CompleteSelectView

class MediaSelectorCompleteSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CompleteSelectView(context, attrs, defStyleAttr) {

    var onConfirmationVisibilityChanged: ((Boolean) -> Unit)? = null

    override fun setSelectedChange(isPreview: Boolean) {
        super.setSelectedChange(isPreview)
        val config = SelectorProviders.getInstance().selectorConfig
        val visible = config.selectCount > 0 || config.isEmptyResultReturn
        visibility = if (visible) View.VISIBLE else View.GONE
        // When the bar is shown with zero items selected, the confirm label is swapped for a
        // string meant for completing without a selection.
        if (config.selectCount == 0 && config.isEmptyResultReturn) {
            findViewById<TextView>(R.id.ps_tv_complete)
                .setText(StringIds.completeWithoutSelection)
        }
        // The callback is invoked on every selection change, even when the visibility did not
        // change.
        onConfirmationVisibilityChanged?.invoke(visible)
    }
}
