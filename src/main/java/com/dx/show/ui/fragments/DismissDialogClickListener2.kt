/*
 * Closes the dialog it was built with when the clicked view fires, and does nothing else.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

class DismissDialogClickListener2(
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
