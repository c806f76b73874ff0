/*
 * Click handler that dismisses the dialog in the shared reference, then sends the captured enabled
 * flag and option value to the view model's updateJoinOption.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class UpdateStatusClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val fragment: GroupManagementFragment,
    private val enabled: Boolean,
    private val option: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
        fragment.viewModel.updateJoinOption(enabled, option)
    }
}
