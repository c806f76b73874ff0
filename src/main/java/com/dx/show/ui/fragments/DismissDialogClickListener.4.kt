package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(
    private val dialog: Dialog,
) : View.OnClickListener {
    /**
     * View.OnClickListener form of DismissDialogAction; a null view is accepted.
     */
    override fun onClick(p0: View?) {
        dialog.dismiss()
    }
}
