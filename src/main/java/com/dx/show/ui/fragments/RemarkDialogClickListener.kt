/*
 * Click listener that forwards its binding, fragment, shared dialog holder and friend custom field
 * to the fragment's static callSaveFieldDialog helper.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import app.model.FriendCustomField
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class RemarkDialogClickListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val friendField: FriendCustomField
) : View.OnClickListener {
    override fun onClick(view: View?) {
        ConversationSettingsFragment.callSaveFieldDialog(binding, fragment, dialogRef, friendField)
    }
}
