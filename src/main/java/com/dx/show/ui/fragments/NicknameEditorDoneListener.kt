/*
 * Saves the nickname when the keyboard's Done action fires, passing the friend remark dialog
 * binding, fragment and mutable dialog holder to the fragment's nickname save routine.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class NicknameEditorDoneListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Other actions return false so the text view handles them normally.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            ConversationSettingsFragment.callSaveNickname(binding, fragment, dialogRef)
            true
        } else {
            false
        }
    }
}
