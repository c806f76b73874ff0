/*
 * Forwards a group id to GroupRepository.notifyDismissal, returning nothing and catching nothing.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

class GroupLoader {
    suspend operator fun invoke(groupId: String) {
        GroupRepository.notifyDismissal(groupId)
    }
}
