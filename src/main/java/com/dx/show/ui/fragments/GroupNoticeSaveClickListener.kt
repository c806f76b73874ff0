/*
 * Click handler that saves the group notice through the same fragment routine the Done key
 * listener calls, with the dialog binding, fragment and dialog holder.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import com.dx.show.databinding.DialogConversationGroupNoticeBinding
import kotlin.jvm.internal.Ref

class GroupNoticeSaveClickListener(
    private val binding: DialogConversationGroupNoticeBinding,
    private val fragment: ConversationSettingsFragment,
    private val dialogRef: Ref.ObjectRef<Dialog?>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        ConversationSettingsFragment.callSaveGroupNotice(binding, fragment, dialogRef)
    }
}
