package com.dx.show.app.viewmodel

import com.dx.show.app.model.SocialPostItem

/**
 * 详情页内容。
 */
internal data class SocialDetailContent(
    val post: SocialPostItem,
    val commentPage: SocialDetailCommentPage,
)
