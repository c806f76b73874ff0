package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener(
    private val dialog: AlertDialog
) : View.OnClickListener {
    /**
     * Only dismisses the dialog, so no view-model call is made.
     */
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
