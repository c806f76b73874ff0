/*
 * On click, dismisses whatever dialog the shared ref holds at that moment, and does nothing while
 * it is null.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogRefCloseHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
