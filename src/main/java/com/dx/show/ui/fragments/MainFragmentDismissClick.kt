/*
 * Click handler that dismisses the dialog it was built with and ignores the clicked view.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class MainFragmentDismissClick(private val dialog: Dialog) : Function1<View, Unit> {
    override fun invoke(view: View) { dialog.dismiss() }
}
