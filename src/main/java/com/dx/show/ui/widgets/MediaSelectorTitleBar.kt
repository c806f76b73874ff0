/*
 * Replaces the picker's title bar layout with one of the app's own and always shows a fixed title.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.resources.LayoutIds
import app.resources.StringIds
import com.luck.picture.lib.widget.TitleBar

class MediaSelectorTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TitleBar(context, attrs, defStyleAttr) {

    override fun inflateLayout() {
        // The base inflateLayout is not called, so this layout is the only one inflated into the
        // bar.
        LayoutInflater.from(context).inflate(LayoutIds.mediaSelectorTitleBar, this)
    }

    override fun setTitle(title: String?) {
        // The title passed in is ignored; the fixed string resource is shown instead.
        super.setTitle(context.getString(StringIds.mediaSelectorTitle))
    }
}
