/*
 * Maps a group member to its role value, usable as an Int sort key.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

class MemberSortKeySelector : (GroupRepository.GroupMemberProfile) -> Int {
    override fun invoke(it: GroupRepository.GroupMemberProfile): Int {
        return it.role
    }
}
