/*
 * Derives the next-page cursor for a comment page. The id and the time each prefer the page's
 * explicit field and fall back to the last record. Paging goes on only when hasNext is set and
 * both values resolve. The file also maps a post's likers to avatar items.
 */
package com.dx.show.app.viewmodel

import com.dx.show.R
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import app.model.SocialImageItem
import com.dx.show.app.model.SocialPostItem

/**
 * 读取最后一条记录作为下一页游标的兜底主键。
 */
fun CursorPageVO<ContentCommentVO>.getNextCursorId(): Long? {
    return resolveNextCursorId(this)
}

/**
 * 读取最后一条记录作为下一页游标的兜底时间。
 */
fun CursorPageVO<ContentCommentVO>.getNextCursorTime(): String? {
    return resolveNextCursorTime(this)
}

/**
 * 结合游标字段判断评论是否还有下一页。
 */
fun CursorPageVO<ContentCommentVO>.hasNextPage(): Boolean {
    return hasNextPageCursor(this)
}

/**
 * 把点赞用户汇总成帖子头像排栏数据。
 */
fun SocialPostItem.toLikedUserAvatars(): List<SocialImageItem> {
    return buildLikedUserAvatars(this)
}

/**
 * 优先使用显式游标，缺失时使用当前页最后一条评论的主键兜底。
 */
fun resolveNextCursorId(page: CursorPageVO<ContentCommentVO>): Long? {
    return page.nextCursorId ?: page.records.lastOrNull()?.id
}

/**
 * 在显式游标缺失时，使用当前页最后一条评论时间兜底。
 */
fun resolveNextCursorTime(page: CursorPageVO<ContentCommentVO>): String? {
    // A blank string counts as missing at both levels. A blank nextCursorTime with a last
    // commentTime present yields that commentTime. If both are blank, the result is null.
    return page.nextCursorTime?.takeIf { it.isNotBlank() }
        ?: page.records.lastOrNull()?.commentTime?.takeIf { it.isNotBlank() }
}

/**
 * 只有在接口标记还有下一页且能推导出可用游标时才继续。
 */
fun hasNextPageCursor(page: CursorPageVO<ContentCommentVO>): Boolean {
    // Example: hasNext is true, nextCursorId is null and records is empty. The id resolves to
    // null, so this returns false even though the page reports more.
    return page.hasNext && resolveNextCursorTime(page).isNullOrBlank().not() && resolveNextCursorId(page) != null
}

/**
 * 将点赞用户列表映射成头像排栏数据。
 */
fun buildLikedUserAvatars(item: SocialPostItem): List<SocialImageItem> {
    // Gives one item per liker, in list order, each with the default drawable and the liker's URL.
    return item.likedUsers.map { liker ->
        SocialImageItem(
            imageRes = R.drawable.default_avatar,
            imageUrl = liker.avatarUrl
        )
    }
}
