/*
 * Feeds the view model's events flow into a FeedCommentEventCollector for the fragment.
 */
package com.dx.show.ui.fragments

internal suspend fun FeedCommentEventCoroutine(
    fragment: FeedCommentFragment,
) {
    fragment.viewModel.events.collect(FeedCommentEventCollector(fragment))
}
