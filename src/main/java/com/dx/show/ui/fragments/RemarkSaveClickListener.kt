/*
 * Click listener that hands the remark dialog's binding, fragment and shared dialog holder to
 * callSaveNicknameOrRemark, passing nicknameMode through unchanged.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class RemarkSaveClickListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val nicknameMode: Boolean
) : View.OnClickListener {
    override fun onClick(view: View?) {
        ConversationSettingsFragment.callSaveNicknameOrRemark(binding, fragment, dialogRef, nicknameMode)
    }
}
