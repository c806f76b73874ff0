/*
 * Loads a group's member profiles by handing the group id to the repository and returning its list
 * unchanged.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 拉取群成员。
 */
class FetchGroupMembers {

    suspend operator fun invoke(groupId: String): List<GroupRepository.GroupMemberProfile> {
        return GroupRepository.getGroupMembers(groupId)
    }
}
