/*
 * Click handler that only dismisses the dialog the shared reference holds when clicked; a null
 * element does nothing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class CancelDialogClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
