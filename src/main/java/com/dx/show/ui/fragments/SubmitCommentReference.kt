/*
 * Zero-argument callback that calls submitComment on the given SocialDetailFragment.
 */
package com.dx.show.ui.fragments

class SubmitCommentReference(
    private val fragment: SocialDetailFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.submitComment()
    }
}
