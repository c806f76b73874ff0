/*
 * Click handler that dismisses the dialog held by the shared reference, then hands the captured
 * member ids and the single muted flag to the view model.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import kotlin.jvm.internal.Ref

internal class BatchUpdateClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val fragment: GroupManagementFragment,
    private val memberIds: List<String>,
    private val muted: Boolean
) : (View) -> Unit {

    override fun invoke(view: View) {
        dialogRef.element?.dismiss()
        fragment.viewModel.setMembersMuted(memberIds, muted)
    }
}
