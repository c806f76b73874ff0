package com.dx.show.app.viewmodel

/**
 * Forwards a short-video post id to the view model for removal.
 */
private class RemoveShortVideoPostFunction(
    private val viewModel: MineViewModel
) {
    operator fun invoke(postId: String) {
        viewModel.removeShortVideoPost(postId)
    }
}
