package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat

/**
 * The on/off switch of the settings rows. [updateChecked] sets the state from data: without
 * [notify] the change listener is not told, so showing a loaded value does not act on it.
 */
class SlideSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        checkedChangeListener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun updateChecked(checked: Boolean, animate: Boolean = true, notify: Boolean = true) {
        if (!notify) super.setOnCheckedChangeListener(null)
        if (animate) isChecked = checked else setChecked(checked).also { jumpDrawablesToCurrentState() }
        if (!notify) super.setOnCheckedChangeListener(checkedChangeListener)
    }
}
