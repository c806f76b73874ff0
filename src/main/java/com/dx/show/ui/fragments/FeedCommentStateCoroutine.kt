/*
 * Feeds the view model's uiState flow into a FeedCommentStateCollector for the fragment.
 */
package com.dx.show.ui.fragments

internal suspend fun FeedCommentStateCoroutine(
    fragment: FeedCommentFragment,
) {
    fragment.viewModel.uiState.collect(FeedCommentStateCollector(fragment))
}
