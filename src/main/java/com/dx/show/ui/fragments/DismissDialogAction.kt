/*
 * Click callback whose only effect is to dismiss the dialog it was built with.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DismissDialogAction(
    private val dialog: Dialog,
) : (View) -> Unit {
    override fun invoke(p0: View) {
        dialog.dismiss()
    }
}
