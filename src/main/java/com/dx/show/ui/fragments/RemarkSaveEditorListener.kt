/*
 * Editor action counterpart of RemarkSaveClickListener: pressing Done calls the same
 * callSaveNicknameOrRemark helper with the same arguments, so a keyboard save and a button save
 * take one path.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class RemarkSaveEditorListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>,
    private val nicknameMode: Boolean
) : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Any action other than Done returns false so the framework applies its default
            // behaviour.
            return false
        }

        ConversationSettingsFragment.callSaveNicknameOrRemark(binding, fragment, dialogRef, nicknameMode)
        // True tells the framework the Done action was handled.
        return true
    }
}
