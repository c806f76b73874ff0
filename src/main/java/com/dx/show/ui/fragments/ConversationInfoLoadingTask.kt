/*
 * Keeps the conversation header in step with a header view model's state for this conversation's
 * type and id. Each emission updates the title bar's member count, mute flag and title. A non-null
 * title is also saved into the fragment arguments and passed to the message view model, and a peer
 * profile is passed on when present.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.ConversationHeaderViewModel
import app.model.ConversationType

class ConversationInfoLoadingTask(
    private val fragment: ConversationMessageFragment,
) {
    suspend fun run() {
        ConversationHeaderViewModel()
            .observeState(fragment.getConversationType(), fragment.getConversationId())
            .collect { info ->
                if (info.memberCount != null || fragment.getConversationType() != ConversationType.GROUP) {
                    // Groups keep their last shown count while the count is null; any other
                    // conversation type takes the value even when it is null.
                    fragment.headerBinding.titleBar.memberCount = info.memberCount
                }
                fragment.headerBinding.titleBar.muted = info.isMuted
                info.title?.let { title ->
                    fragment.arguments?.putString("conversation_title", title)
                    fragment.headerBinding.titleBar.text = title
                    fragment.getViewModel().setConversationTitle(title)
                }
                info.peerProfile?.let { profile ->
                    fragment.getViewModel().applyPeerProfile(profile)
                }
            }
    }
}
