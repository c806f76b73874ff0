/*
 * A click listener whose only action is to dismiss the dialog it was built with.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View

class DismissDialogClickListener(
	private val dialog: Dialog
) : View.OnClickListener {
	override fun onClick(v: View?) {
		dialog.dismiss()
	}
}
