/*
 * A horizontal search bar that inflates its own layout into itself. It exposes the inner edit text
 * and passes hint reads and writes through to it. The standard android:hint value from XML is
 * copied onto the input. Tapping anywhere on the bar shows the keyboard for the input.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.internal.StabilityInferred
import app.logging.showKeyboard
import app.resources.DrawableIds
import com.dx.show.databinding.ViewStartAlignedSearchBarBinding

@StabilityInferred(parameters = 0)
class StartAlignedSearchBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    /**
     * Inflated with this view as the parent, so the bar's children belong to this LinearLayout.
     */
    private val binding = ViewStartAlignedSearchBarBinding.inflate(LayoutInflater.from(context), this)

    val inputView: AppCompatEditText
        get() = binding.searchInput

    var hint: CharSequence?
        get() = inputView.hint
        set(value) {
            inputView.hint = value
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        setBackgroundResource(DrawableIds.bgSearchBar)
        // Reads only android:hint. Without it, the input keeps its own hint. The TypedArray is
        // recycled after reading.
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint), 0, 0).apply {
            getText(0)?.let {
                hint = it
            }
            recycle()
        }
        setOnClickListener {
            inputView.showKeyboard()
        }
    }
}
