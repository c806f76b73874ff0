/*
 * Binds a group id so that paged member loading can be called with just a page value and the next
 * sequence returned by the previous page.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult

class GroupMemberInfoLambda(
    private val groupId: String
) {
    suspend operator fun invoke(pageSize: Int, nextSeq: Long): V2TIMGroupMemberInfoResult {
        return GroupRepository.loadGroupMemberPage(
            groupId = groupId,
            nextSeq = nextSeq,
            filter = pageSize
        )
    }
}
