package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Unread badge: a red dot, or a red pill with the count ("99+" above 99), or nothing.
 */
class MessageBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        textSize = 10f
        background = GradientDrawable().apply {
            setColor(Color.rgb(0xF2, 0x3C, 0x3C))
            cornerRadius = 9f * density
        }
        visibility = View.GONE
    }

    fun showDot() {
        text = ""
        val size = (8 * density).toInt()
        minWidth = size
        minHeight = size
        minimumWidth = size
        minimumHeight = size
        setPadding(0, 0, 0, 0)
        visibility = View.VISIBLE
    }

    fun show() = showDot()

    fun showCount(count: Int) {
        if (count <= 0) {
            hide()
            return
        }
        text = if (count > 99) "99+" else count.toString()
        val size = (18 * density).toInt()
        minWidth = size
        minHeight = size
        minimumWidth = size
        minimumHeight = size
        val padding = (5 * density).toInt()
        setPadding(padding, 0, padding, 0)
        visibility = View.VISIBLE
    }

    fun hide() {
        text = ""
        visibility = View.GONE
    }
}
