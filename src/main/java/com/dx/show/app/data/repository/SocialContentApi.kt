/*
 * Each feed call builds a GET request for one route with a page size and cursor, then returns the
 * raw response body as a string without parsing it. Video feeds ask for 10 items per page, and
 * moment feeds and the visitor list ask for 20. Comment listing, reply paging and publishing hand
 * their arguments to ContentRepository's fetchCommentPage, to CommentReplyCursorPage, or to the
 * publish lambdas.
 */
package com.dx.show.app.data.repository

import app.network.Route
import app.network.UserMomentVideoRoutes
import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.CursorPageVO
import kotlinx.coroutines.coroutineScope
import rxhttp.toAwaitString
import rxhttp.wrapper.param.RxHttp

/**
 * The content calls ContentRepository makes under this name: the feed pages whose bodies it parses
 * itself, and the comment calls, which go through the loaders beside it.
 */
internal object SocialContentApi {
    /**
     * Parameters go on in a fixed order: size, then any extra pairs in the order given, then the
     * cursor pair through ContentRepository.addCursorParams; the call suspends until the body
     * string arrives.
     */
    private suspend fun page(route: Route, cursorTime: String?, cursorId: Long?, size: Int, vararg extra: Pair<String, Any>): String {
        val request = RxHttp.get(route.path).add("size", size)
        extra.forEach { (key, value) -> request.add(key, value) }
        ContentRepository.addCursorParams(request, cursorTime, cursorId)
        return request.toAwaitString().await()
    }

    suspend fun loadHomeFeed(cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userVideoRecommend, cursorTime, cursorId, 10)

    suspend fun loadFollowingFeed(cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userVideoFollowing, cursorTime, cursorId, 10)

    /**
     * This call goes to the nearby-video route.
     */
    suspend fun loadRecommendFeed(cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userVideoNearby, cursorTime, cursorId, 10)

    suspend fun loadSocialDynamicFeed(cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userMomentList, cursorTime, cursorId, 20)

    suspend fun loadFollowingSocialFeed(cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userMomentFriends, cursorTime, cursorId, 20)

    /** Users who liked a video: the visitor list of type 1. */
    suspend fun loadVideoUsers(videoId: Long, cursorTime: String?, cursorId: Long?): String =
        page(UserMomentVideoRoutes.userVideoVisitors, cursorTime, cursorId, 20, "videoId" to videoId, "type" to 1)

    /**
     * The moment id is sent as a string under the "momentId" key.
     */
    suspend fun fetchCommentList(contentId: Long, cursorTime: String?, cursorId: Long?): CursorPageVO<ContentCommentVO> =
        ContentRepository.fetchCommentPage(UserMomentVideoRoutes.userMomentCommentList, "momentId", contentId.toString(), cursorTime, cursorId)

    /**
     * A reply page object is built for this comment and route and then invoked at once to fetch
     * the page.
     */
    suspend fun fetchMomentCommentReplies(commentId: Long, cursorTime: String?, cursorId: Long?): CursorPageVO<ContentCommentVO> =
        CommentReplyCursorPage(commentId.toString(), UserMomentVideoRoutes.userMomentCommentReplies, cursorTime, cursorId)()

    suspend fun fetchVideoCommentReplies(commentId: Long, cursorTime: String?, cursorId: Long?): CursorPageVO<ContentCommentVO> =
        CommentReplyCursorPage(commentId.toString(), UserMomentVideoRoutes.userVideoCommentReplies, cursorTime, cursorId)()

    /**
     * The moment version runs PublishCommentLambda inside a new coroutineScope and passes that
     * scope in, whereas the video version calls ContentRepository.PublishCommentLambda2 directly.
     */
    suspend fun publishMomentComment(momentId: Long, parentCommentId: Long?, replyToCommentId: Long?, content: String): ContentCommentVO =
        coroutineScope { PublishCommentLambda(momentId, parentCommentId, replyToCommentId, content).invoke(this) }

    suspend fun publishVideoComment(videoId: Long, parentCommentId: Long?, replyToCommentId: Long?, content: String): ContentCommentVO =
        ContentRepository.PublishCommentLambda2(videoId, parentCommentId, replyToCommentId, content)
}
