package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The smart-answer button shown while the question panel is collapsed; a tap opens the panel again.
 * While an answer is coming in it is in its "responding" (activated) state.
 */
class PritaRixAgentButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    fun setResponding(responding: Boolean) {
        isActivated = responding
    }
}
