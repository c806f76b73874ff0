/*
 * Click listener that passes the dialog binding, the fragment and a shared reference to the open
 * Dialog on to the fragment's callSaveGroupAlias.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class FriendRemarkClickListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog>,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.callSaveGroupAlias(binding, fragment, dialogRef)
    }

}
