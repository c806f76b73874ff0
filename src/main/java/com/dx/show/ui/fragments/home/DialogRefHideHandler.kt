/*
 * On click, dismisses the dialog held by the shared ref at that time, and does nothing while it is
 * null.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogRefHideHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
