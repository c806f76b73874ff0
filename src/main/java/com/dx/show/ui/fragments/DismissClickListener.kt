/*
 * Click listener that dismisses its dialog whenever the clicked view fires.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
