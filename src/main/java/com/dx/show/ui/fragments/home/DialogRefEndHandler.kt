/*
 * Click handler that dismisses the dialog currently stored in the shared ref, skipping the call
 * when the ref is empty.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

class DialogRefEndHandler(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
