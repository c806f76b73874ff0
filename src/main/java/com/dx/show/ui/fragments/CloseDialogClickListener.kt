/*
 * Click handler that only dismisses the dialog the shared reference holds at click time; a null
 * element does nothing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class CloseDialogClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
