/*
 * Turns muting for all members of one group on or off by passing the mute flag to the repository
 * as muted.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 更新群聊全员禁言状态。
 */
class MuteGroupAction {

    suspend fun setGroupMute(groupId: String, mute: Boolean) {
        GroupRepository.setAllMembersMuted(
            groupId = groupId,
            muted = mute,
        )
    }
}
