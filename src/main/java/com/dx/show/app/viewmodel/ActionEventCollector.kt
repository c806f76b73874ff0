/*
 * Mirrors moment changes from a content-state flow onto this screen's posts through the view
 * model, and drops any other state.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.ContentState
import kotlinx.coroutines.flow.FlowCollector

// Applies moment changes made elsewhere in the app to the posts shown here.
class ActionEventCollector(private val model: SocialViewModel) : FlowCollector<ContentState> {
    override suspend fun emit(value: ContentState) = collectAction(value)

    private suspend fun collectAction(action: ContentState) {
        val state = action as? ContentState.Moment ?: return
        val postId = state.contentId
        // A removed moment is deleted, and its like and favorite fields are then ignored.
        if (state.removed) {
            model.removePost(postId)
            return
        }
        // A null field means unchanged; when both fields are set, two separate item updates run.
        state.liked?.let { liked ->
            model.updateItem(postId) { setLiked(liked) }
        }
        state.favorited?.let { favorited ->
            model.updateItem(postId) { setCollected(favorited) }
        }
    }
}
