package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Root of the pages shown in the home tabs (chat, mine, short dramas...): a frame around the
 * page's header and its horizontally paging content.
 */
class HomePagerGestureLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
