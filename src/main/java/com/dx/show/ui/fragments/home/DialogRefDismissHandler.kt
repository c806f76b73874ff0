/*
 * Reads the shared ref on each click and dismisses the dialog it holds, or does nothing if it is
 * null.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogRefDismissHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
