/*
 * Saves the friend field when the keyboard's Done action fires, passing the dialog binding,
 * fragment, mutable dialog holder and friend state to the fragment's save routine.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref
import state.FriendState

class FriendFieldEditorDoneListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val friendState: FriendState
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only IME_ACTION_DONE saves and returns true to consume the action; any other action
        // returns false for default handling.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            ConversationSettingsFragment.callSaveFieldDialog(binding, fragment, dialogRef, friendState)
            true
        } else {
            false
        }
    }
}
