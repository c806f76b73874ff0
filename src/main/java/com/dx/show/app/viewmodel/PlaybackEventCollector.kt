/*
 * Turns each ContentState event into updates on the playback feed view model, ignoring moment
 * events. Short-video events that carry counts get a FetchByKey update first. A removed item is
 * added to itemIds if it is a short video, then selected and flagged through SetFlagAction.
 * Otherwise, the liked, favorited and comment-count values that are present each get their own
 * updateState call, in that order, with the drama flag.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.ContentState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects [ContentState] events for playback screens.
 *
 * It applies them by calling
 * handleResult.
 */
class PlaybackEventCollector(
    private val model: BaseHomePlaybackFeedViewModel,
) : FlowCollector<ContentState> {
    override suspend fun emit(value: ContentState) {
        handleResult(value)
    }

    /**
     * Applies a [ContentState] update to the in-memory feed state.
     */
    suspend fun handleResult(result: ContentState) {
        // MomentState returns here, so the code below sees only short-video or drama states.
        val isDrama = when (result) {
            is ContentState.ShortVideoState -> false
            is ContentState.DramaState -> true
            is ContentState.MomentState -> return
        }
        when (result) {
            is ContentState.ShortVideoState -> {
                val counts = result.counts
                if (counts != null) {
                    model.updateState(FetchByKey(result, counts))
                }
            }

            is ContentState.DramaState -> Unit
            else -> Unit
        }
        // A removal ends processing, skipping the liked, favorited and comment updates.
        if (result.isRemoved) {
            if (result is ContentState.ShortVideoState) {
                model.itemIds.add(result.contentId)
            }
            model.selectItem(result.contentId)
            model.updateState(SetFlagAction(result, isDrama))
            return
        }
        result.liked?.let { liked ->
            model.updateState(ApplyTwoFlags(result, liked, isDrama))
        }
        result.favorited?.let { favorited ->
            model.updateState(ApplyTwoFlagsAlt(result, favorited, isDrama))
        }
        result.commentCount?.let { count ->
            model.updateState(ApplyIndexAndFlag(result, count, isDrama))
        }
    }
}
