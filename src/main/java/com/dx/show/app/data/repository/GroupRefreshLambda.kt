package com.dx.show.app.data.repository

class GroupRefreshLambda(
    private val groupId: String
) {
    /**
     * Delegates to GroupRepository.insertDismissalNotification for the held groupId.
     */
    suspend operator fun invoke() {
        GroupRepository.insertDismissalNotification(groupId)
    }
}
