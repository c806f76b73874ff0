package com.dx.show.ui.fragments

import app.resources.ResourceIds

class UserProfileOpenAction(
    private val fragment: SocialDetailFragment,
) : (String, String) -> Unit {
    private fun openUserProfile(nickname: String, userId: String) {
        fragment.navigateTo(
            ResourceIds.userProfilePage,
            UserProfileFragment.createArgs(nickname, userId),
        )
    }

    /**
     * Arguments arrive as nickname, then user id, the order UserProfileFragment.createArgs takes.
     */
    override fun invoke(nickname: String, p1: String) {
        openUserProfile(nickname, p1)
    }
}
