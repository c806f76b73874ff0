/*
 * Collects content-state events and copies those about the view model's current post into its UI
 * state, so changes made elsewhere reach this screen.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.setCollected
import com.dx.show.app.core.util.setLiked
import com.dx.show.app.data.repository.ContentState
import kotlinx.coroutines.flow.FlowCollector

internal class PostStateCollector(
    private val model: SocialDetailViewModel
) : FlowCollector<ContentState> {
    override suspend fun emit(value: ContentState) {
        val state = value as? ContentState.MomentState ?: return
        if (state.contentId != model.postId) return
        // A removal discards the whole state, post included, and keeps only an error message; null
        // like or favorite flags leave those fields untouched.
        if (state.isRemoved) {
            model.uiState.value = SocialDetailState(errorMessage = "动态已删除")
            return
        }

        state.liked?.let { liked ->
            model.updatePost { setLiked(this, liked) }
        }

        state.favorited?.let { favorited ->
            model.updatePost { setCollected(this, favorited) }
        }
    }
}
