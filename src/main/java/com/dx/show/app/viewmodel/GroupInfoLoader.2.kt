/*
 * Loads a group's profile, throwing IllegalStateException with a fixed message when the repository
 * returns null.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMGroupInfo

private class GroupDetailsLoader(
    private val groupId: String,
) {
    suspend fun load(): V2TIMGroupInfo {
        return GroupRepository.getGroupInfo(groupId)
            ?: throw IllegalStateException("获取群资料失败")
    }
}
