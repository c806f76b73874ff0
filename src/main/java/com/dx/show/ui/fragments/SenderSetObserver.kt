package com.dx.show.ui.fragments

import com.dx.show.app.core.util.GroupMemberNames

/** Watches sender changes and maps them to display names for one conversation. */
class SenderSetObserver(
  private val fragment: ConversationMessageFragment,
  private val conversationId: String,
) {

  /** Collects sender set changes for this conversation state. */
  suspend fun observe() {
    // A new GroupMemberNames is created per call, and it resolves each sender-id set for this
    // conversation.
    GroupMemberNames()
      .observeMemberNames(
        conversationId,
        SenderSetFlow(fragment.viewModel.state),
      )
      .collect(ConversationTargetsCollector(fragment, conversationId))
  }
}
