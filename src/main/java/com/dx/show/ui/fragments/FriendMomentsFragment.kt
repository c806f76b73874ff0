package com.dx.show.ui.fragments

import app.moments.model.FriendMomentItem
import app.moments.model.FriendMomentReplyItem
import android.app.Dialog
import android.view.View
import com.dx.show.app.data.repository.MessageRepository
import com.dx.show.app.viewmodel.SocialViewModel.SocialEvent
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMMessage
import kotlinx.coroutines.awaitCancellation
import app.model.SocialImageItem
import app.toast.ToastHelper

class FriendMomentsFragment {

    private suspend fun observeEvents() {
        viewModel.events.collect { event ->
            when (event) {
                is SocialEvent.ErrorEvent -> ToastHelper.showToast(event.message, event.duration)
                is SocialEvent.CommentEvent -> if (replyTarget?.postId == event.postId) {
                    closeCommentBar()
                }
            }
        }
    }
    private suspend fun observeUiState() {
        // Every emitted state is rendered in order. This suspends until the flow ends or the
        // coroutine is cancelled.
        viewModel.uiState.collect { state -> renderState(state) }
    }

    // Keeps the message listener registered until the coroutine is cancelled.
    private suspend fun registerMomentsListener() {
        MessageRepository.addAdvancedMsgListener(momentsCallbacks)
        try {
            awaitCancellation()
        } finally {
            // Runs on cancellation too, so the listener never outlives the coroutine that
            // registered it.
            MessageRepository.removeAdvancedMsgListener(momentsCallbacks)
        }
    }

    private inner class MomentsCallbacks : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(message: V2TIMMessage?) {
            // Messages that do not parse as moment notifications are dropped here.
            val notification = MessageRepository.parseMomentNotification(message) ?: return
            // The user's own posts never raise the new-moment tip.
            if (isCurrentUser(notification.publisherUid)) return
            MessageRepository.handleMomentNotification()
            // The tip refreshes only when the tracker's record returns true for this message id
            // and notification.
            if (newMomentTracker.record(message?.msgID, notification)) {
                updateNewMomentTip()
            }
        }
    }



    /**
     * These adapters forward adapter callbacks to fragment methods. Each one holds a strong
     * reference to the fragment.
     */
    private class ToggleMomentMenuRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeToggleMomentMenu(p0: FriendMomentItem) = receiver.toggleMomentMenu(p0)
        override fun invoke(p1: FriendMomentItem) = invokeToggleMomentMenu(p1)
    }
    private class ToggleMomentLikeRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeToggleMomentLike(p0: FriendMomentItem) = receiver.toggleMomentLike(p0)
        override fun invoke(p1: FriendMomentItem) = invokeToggleMomentLike(p1)
    }
    private class ShowReplyInputRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeShowReplyInput(p0: FriendMomentItem) = receiver.showReplyInput(p0)
        override fun invoke(p1: FriendMomentItem) = invokeShowReplyInput(p1)
    }
    private class LoadMoreCommentsRef(private val receiver: FriendMomentsFragment) : Function1<FriendMomentItem, Unit> {
        @Suppress("unused")
        fun invokeLoadMoreComments(p0: FriendMomentItem) = receiver.loadMoreMomentComments(p0)
        override fun invoke(p1: FriendMomentItem) = invokeLoadMoreComments(p1)
    }
    /**
     * Passes the tapped reply along with its moment, which selects the reply overload of
     * showReplyInput.
     */
    private class ShowReplyInputWithReplyRef(private val receiver: FriendMomentsFragment) : Function2<FriendMomentItem, FriendMomentReplyItem, Unit> {
        @Suppress("unused")
        fun invokeShowReplyInputWithReply(p0: FriendMomentItem, p1: FriendMomentReplyItem) = receiver.showReplyInput(p0, p1)
        override fun invoke(p0: FriendMomentItem, p1: FriendMomentReplyItem) = invokeShowReplyInputWithReply(p0, p1)
    }
    private class OpenImagePreviewRef(private val receiver: FriendMomentsFragment) : Function2<Int, List<SocialImageItem>, Unit> {
        @Suppress("unused")
        fun invokeOpenImagePreview(p0: Int, p1: List<SocialImageItem>) = receiver.openImagePreview(p0, p1)
        override fun invoke(p0: Int, p1: List<SocialImageItem>) = invokeOpenImagePreview(p0, p1)
    }
    private class HandleUserClickRef(private val receiver: FriendMomentsFragment) : Function1<String, Unit> {
        @Suppress("unused")
        fun invokeHandleUserClick(p0: String) = receiver.handleUserClick(p0)
        override fun invoke(p0: String) = invokeHandleUserClick(p0)
    }
    private class SubmitReplyRef(private val receiver: FriendMomentsFragment) : Function0<Unit> {
        @Suppress("unused")
        fun invokeSubmitReply() = receiver.submitReply()
        override fun invoke() = invokeSubmitReply()
    }

    /**
     * The stored postId is passed as the second argument to deleteComment, next to the moment's
     * own post id.
     */
    private class ConfirmClickListener(
        private val dialog: Dialog,
        private val fragment: FriendMomentsFragment,
        private val item: FriendMomentItem,
        private val postId: String
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // The dialog is dismissed before the delete request, so it closes whatever the request
            // does.
            dialog.dismiss()
            fragment.viewModel.deleteComment(item.post.id, postId)
        }
    }

    private class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) { dialog.dismiss() }
    }
}
