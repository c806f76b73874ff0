/*
 * Fetches one group's profile by id, and throws an IllegalStateException when the repository
 * returns null, so callers never receive null.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository
import com.tencent.imsdk.v2.V2TIMGroupInfo

/**
 * 拉取群信息。
 */
class FetchGroupInfo {

    suspend operator fun invoke(groupId: String): V2TIMGroupInfo {
        return GroupRepository.getGroupInfo(groupId) ?: throw IllegalStateException("获取群资料失败")
    }
}
