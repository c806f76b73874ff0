/*
 * Turns one-off NoteEvent values into UI effects on FeedDetailFragment: toasts, closing the
 * loading dialog, leaving the screen, and per-item updates on the fragment's pager adapter. emit
 * passes each value straight to handleEvent, so the collector is driven by collecting a flow into
 * it and handles events one at a time, in order of arrival.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.NoteEvent
import kotlinx.coroutines.flow.FlowCollector
import app.ui.LoadingDialogHelper
import app.toast.ToastHelper

class FeedDetailEventCollector(private val fragment: FeedDetailFragment) : FlowCollector<NoteEvent> {
    override suspend fun emit(value: NoteEvent) {
        handleEvent(value)
    }

    /**
     * A getter rather than a stored field, so each event uses whatever adapter the fragment holds
     * when that event arrives.
     */
    private val pagerAdapter: FeedVideoPagerAdapter
        get() = fragment.pagerAdapter

    suspend fun handleEvent(n1: NoteEvent) {
        when (n1) {
            is NoteEvent.Toast -> ToastHelper.showToast(n1.message, n1.type)
            is NoteEvent.VideoDeleted -> {
                // Dismiss the loading dialog before handing control back to the host.
                LoadingDialogHelper.dismissLoadingForFragment(fragment)
                fragment.leaveAfterRemoval()
            }
            is NoteEvent.ContentUnavailable -> {
                // Same order as VideoDeleted, with a confirmation toast between closing the dialog
                // and leaving.
                LoadingDialogHelper.dismissLoadingForFragment(fragment)
                ToastHelper.showToast(n1.message, ToastType.Confirmation)
                fragment.leaveAfterRemoval()
            }
            is NoteEvent.ItemInteractionChanged -> pagerAdapter.notifyChangedFields(n1.previous, n1.item)
            is NoteEvent.LikeFailed -> {
                // Restore the state carried by the event, then show the failure; collect and
                // follow failures do the same.
                pagerAdapter.setLikedById(n1.noteId, n1.rollbackLiked)
                ToastHelper.showToast(n1.message, ToastType.Confirmation)
            }
            is NoteEvent.CollectFailed -> {
                // Each failure branch sends the note id with the value to restore, so only that
                // one item is reset while other pages keep their state.
                pagerAdapter.setCollectedById(n1.noteId, n1.rollbackCollected)
                ToastHelper.showToast(n1.message, ToastType.Confirmation)
            }
            is NoteEvent.FollowFailed -> {
                pagerAdapter.setFollowedById(n1.noteId, n1.rollbackFollowed)
                ToastHelper.showToast(n1.message, ToastType.Confirmation)
            }
            is NoteEvent.FollowChanged -> pagerAdapter.updateFollowState(n1.noteId, n1.previousFollowed, n1.followed)
            // If feedHost is null, the event is dropped.
            NoteEvent.EmptyEvent -> fragment.parentHistoryViewModel()?.loadMore()
        }
    }
}
