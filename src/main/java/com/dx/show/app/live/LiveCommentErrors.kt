/*
 * Maps comment-send error codes to user-facing text, falling back to the server description or a
 * default text.
 */
package com.dx.show.app.live

object LiveCommentErrors {
    @JvmStatic
    fun messageFor(code: Int, description: String?): String = when (code) {
        10015, 10010 -> "直播已结束"
        10017 -> "您已被禁言"
        10023 -> "发送过快，请稍后再试"
        else -> BannedNoticeUtils.normalizeNotice(description, "发送评论失败")
    }
}
