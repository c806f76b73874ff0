/*
 * Click callback that dismisses the dialog held in the shared ref at tap time.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View

import kotlin.jvm.internal.Ref

internal class DismissDialogClick(
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        // If the ref is still null, the tap does nothing.
        dialogRef.element?.dismiss()
    }
}
