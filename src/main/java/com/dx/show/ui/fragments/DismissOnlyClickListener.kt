/*
 * Click handler whose sole effect is dismissing the dialog in the shared reference; a null element
 * does nothing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class DismissOnlyClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
    }
}
