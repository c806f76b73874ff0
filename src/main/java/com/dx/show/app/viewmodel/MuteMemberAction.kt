/*
 * Mutes one group member by passing the duration straight to the repository, with no checks made
 * on it here.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 更新群成员禁言状态。
 */
class MuteMemberAction {

    suspend fun muteGroupMember(groupId: String, userId: String, duration: Int) {
        GroupRepository.setMemberMuted(groupId, userId, duration)
    }
}
