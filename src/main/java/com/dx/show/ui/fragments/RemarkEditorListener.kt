/*
 * Editor action listener for the remark dialog's text field: only the Done IME action calls the
 * fragment's callSaveGroupAlias helper, passing the same binding and shared dialog holder.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.dx.show.databinding.DialogConversationFriendRemarkBinding
import kotlin.jvm.internal.Ref

class RemarkEditorListener(
    private val binding: DialogConversationFriendRemarkBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            // Returning false leaves every other action to the default handling.
            return false
        }

        ConversationSettingsFragment.callSaveGroupAlias(binding, fragment, dialogRef)
        // True marks the Done action as consumed.
        return true
    }
}
