/*
 * Click handler that only dismisses the dialog it was built with.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View

class DialogDismissClickListener(
    private val dialog: Dialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
