/*
 * Applies short-video results from a content state flow to the comment view model, and ignores any
 * other kind of result. Results are matched against the view model's current note id. A removed
 * video sends a content-unavailable event. Otherwise the counts are written to both the view model
 * fields and the UI state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class CommentResultCollector(private val model: FeedCommentViewModel) : FlowCollector<ContentState> {
    override suspend fun emit(value: ContentState) =
        handleResult(value)

    private suspend fun handleResult(result: ContentState) {
        when (result) {
            is ContentState.ShortVideoState -> {
                // Results for other content are dropped, so a stale load cannot change this
                // screen.
                if (result.contentId == model.noteId) {
                    if (result.isRemoved) {
                        model.events.emit(FeedCommentMessage.ContentUnavailable("短视频不存在或不可见"))
                    } else {
                        // A null counts block leaves comment, like and browse values unchanged.
                        result.counts?.let { counts ->
                            model.commentCount = counts.commentCount
                            model.likeCount = counts.likeCount
                            model.browseCount = counts.playCount
                            model.uiState.update { it.copy(commentCount = model.commentCount, likeCount = model.likeCount, browseCount = model.browseCount) }
                        }
                        // Runs after the counts block, so this standalone count wins when both are
                        // present.
                        result.commentCount?.let { cc ->
                            model.commentCount = cc.toInt()
                            model.uiState.update { it.copy(commentCount = cc.toInt()) }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
