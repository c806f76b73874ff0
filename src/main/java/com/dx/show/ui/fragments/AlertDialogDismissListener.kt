/*
 * Closes the given AlertDialog whenever the view it is attached to is clicked.
 */
package com.dx.show.ui.fragments

import android.view.View
import androidx.appcompat.app.AlertDialog

class AlertDialogDismissListener(
	private val dialog: AlertDialog
) : View.OnClickListener {
	override fun onClick(v: View?) {
		dialog.dismiss()
	}
}
