/*
 * Zero-argument callback that forwards to the fragment's invokeSubmitComment.
 */
package com.dx.show.ui.fragments

class FeedCommentSubmitReference(
    private val receiver: FeedCommentFragment
) : () -> Unit {
    override fun invoke() { receiver.invokeSubmitComment() }
}
