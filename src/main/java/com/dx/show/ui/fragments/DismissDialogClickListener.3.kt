package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

/**
 * On click, it only dismisses the given dialog.
 */
class DismissDialogClickListener(
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
