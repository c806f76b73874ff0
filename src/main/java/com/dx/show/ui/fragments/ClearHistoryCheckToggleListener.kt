/*
 * Click listener that inverts the checked state of the clear-history dialog's check box on each
 * click, whichever view it is attached to.
 */
package com.dx.show.ui.fragments

import android.view.View
import android.widget.CompoundButton
import com.dx.show.databinding.DialogClearChatHistoryConfirmBinding

class ClearHistoryCheckToggleListener(
    private val binding: DialogClearChatHistoryConfirmBinding
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val checkBox: CompoundButton = binding.clearHistoryCheckBox
        checkBox.setChecked(checkBox.isChecked.not())
    }
}
