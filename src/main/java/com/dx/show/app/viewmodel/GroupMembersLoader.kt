/*
 * Fetches one group's member profiles from the group repository and returns them unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

private class GroupMembersLoader(
    private val groupId: String,
) {
    suspend fun load(): List<GroupRepository.GroupMemberProfile> {
        return GroupRepository.getGroupMembers(groupId)
    }
}
