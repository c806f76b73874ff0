/*
 * Click handler that closes the dialog in the shared reference, then starts the fragment's
 * add-group-admin flow under a fixed result key.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.app.viewmodel.ChooseFriendsViewModel
import kotlin.jvm.internal.Ref

internal class AddAdminClickListener(
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val fragment: GroupManagementFragment
) : (View) -> Unit {

    override fun invoke(view: View) {
        // The element is read at click time, so a null dialog skips dismissal but the launch still
        // runs.
        dialogRef.element?.dismiss()
        fragment.launchTransferOwner(
            mode = ChooseFriendsViewModel.Mode.ADD_GROUP_ADMIN,
            resultKey = "added_group_admin_ids",
        )
    }
}
