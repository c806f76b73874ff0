package com.dx.show.core.widget.shadowlayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A panel that casts a shadow around its content (the smart-answer input panel). */
open class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    init {
        if (elevation == 0f) elevation = 4 * resources.displayMetrics.density
    }
}
