/*
 * Posts a like for a note or comment through ContentRepository.executeJsonRoute and returns its
 * Boolean result.
 */
package com.dx.show.app.data.repository

import app.network.UserMomentVideoRoutes
import com.google.gson.JsonObject

/** 笔记或评论点赞请求。 */
@PublishedApi
internal class CommentLikeSender(private val noteId: Long?, private val commentId: Long?) {
    suspend operator fun invoke(): Boolean {
        ContentRepository.requireSingleTarget(noteId, commentId)
        val payload = JsonObject().apply {
            // Null ids are left out of the body rather than sent as JSON null.
            if (noteId != null) addProperty("noteId", noteId)
            if (commentId != null) addProperty("commentId", commentId)
        }
        return ContentRepository.executeJsonRoute(UserMomentVideoRoutes.likeNote, payload, "点赞失败")
    }
}
