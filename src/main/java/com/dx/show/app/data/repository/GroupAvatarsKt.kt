/*
 * Builds a group's avatar URL list from a caller-supplied page fetcher, stopping once nine
 * distinct members are collected.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.core.util.sortByRole
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult

/** 依次按各筛选值分页拉取群成员，最多收集 9 个不重复成员，按角色排序后返回其头像 URL 列表 */
internal suspend fun fetchMemberFaceUrls(
    fetchPage: suspend (filter: Int, nextSeq: Long) -> V2TIMGroupMemberInfoResult,
): List<String> {
    // A linked map keeps first-seen order, and putIfAbsent keeps the first record of a user found
    // under several filters.
    val unique = linkedMapOf<String, V2TIMGroupMemberFullInfo>()
    for (filter in listOf(1, 2, 0)) {
        var nextSeq = 0L
        while (true) {
            val result = fetchPage(filter, nextSeq)
            for (member in result.memberInfoList ?: emptyList()) {
                val userId = member.userID.orEmpty()
                if (userId.isNotBlank()) {
                    unique.putIfAbsent(userId, member)
                    // This break leaves only the member loop; the checks below then end paging and
                    // the filter loop.
                    if (unique.size >= 9) break
                }
            }
            nextSeq = result.nextSeq
            // A nextSeq of zero or less ends this filter's pages, and the next filter restarts
            // from 0.
            if (nextSeq <= 0L || unique.size >= 9) break
        }
        if (unique.size >= 9) break
    }
    val sorted = unique.values.toList().sortByRole { it.role }
    return sorted.map { it.faceUrl.orEmpty() }
}
