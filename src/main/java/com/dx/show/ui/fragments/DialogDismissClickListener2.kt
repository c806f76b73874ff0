/*
 * Closes the given dialog whenever the attached view is clicked.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DialogDismissClickListener2(
  private val dialog: Dialog,
) : View.OnClickListener {

  override fun onClick(view: View?) {
    dialog.dismiss()
  }
}
