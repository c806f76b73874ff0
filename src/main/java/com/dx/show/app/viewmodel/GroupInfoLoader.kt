package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

class GroupInfoLoader {
    /**
     * Only forwards groupId to GroupRepository.quitGroup; nothing is returned or caught here.
     */
    suspend operator fun invoke(groupId: String) {
        GroupRepository.quitGroup(groupId)
    }
}
