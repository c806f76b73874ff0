/*
 * View callback that ignores the clicked view and dismisses the dialog it was built with.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View

class DismissDialog(
    private val dialog: Dialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
    }
}
