/*
 * Click handler that saves the nickname through the same fragment routine as the Done key
 * listener, with the friend remark dialog binding, fragment and dialog holder.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class NicknameSaveClickListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ConversationSettingsFragment.callSaveNickname(binding, fragment, dialogRef)
    }
}
