/*
 * Collects friend-status maps from a flow. When a map contains the profile user's id, it writes a
 * merged follow status into the view model's UI state and marks that status as loaded. Maps
 * without that id leave the state untouched.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import kotlinx.coroutines.flow.FlowCollector

// Refreshes the profile's follow state whenever the friend cache reports the profile user.
internal class FollowMapCollector(
    private val model: UserProfileViewModel
) : FlowCollector<Map<String, FriendStatus>> {
    override suspend fun emit(value: Map<String, FriendStatus>) {
        updateFollowState(value)
    }

    /**
     * Only the key's presence is checked here. The merged status comes from FriendRepository, not
     * from the map's value.
     */
    private fun updateFollowState(map: Map<String, FriendStatus>) {
        if (map.containsKey(model.profileUserId)) {
            model.uiStateFlow.value = model.uiStateFlow.value.copy(
                followStatus = FriendRepository.mergeFollowStatus(
                    model.profileUserId,
                    model.uiStateFlow.value.followStatus
                ),
                followStatusLoaded = true
            )
        }
    }
}
