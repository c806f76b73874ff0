/*
 * Sends user behavior events to the behavior report endpoint as JSON and returns the parsed
 * boolean result. These events are likes, comments, shares, favorites, browses, profile visits and
 * abnormal video reports. Each typed report method fixes the behavior and content type and funnels
 * into reportBehavior, which builds and sends the payload on the IO dispatcher. Browse and
 * profile-visit reports first call isOtherUser, so events on the signed-in user's own content or
 * profile return false locally with no request. isOtherUser reads the current login result from
 * AuthSessionManager, so its answer follows the active session.
 */
package com.dx.show.app.data.repository

import app.logging.CrashLogger
import app.network.BehaviorApi
import com.dx.show.app.data.model.entities.UserBehaviorContentType
import com.dx.show.app.data.model.entities.UserBehaviorType
import com.dx.show.app.data.model.entities.parseApiBoolean
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import java.util.concurrent.CancellationException

object UserBehaviorRepository {

    /**
     * Forwards straight to reportBehavior with no self-check, so likes, comments, shares and
     * favorites are reported even on the user's own content.
     */
    suspend fun reportContentBehavior(
        behaviorType: UserBehaviorType,
        contentType: UserBehaviorContentType,
        contentId: Long,
    ): Boolean {
        return reportBehavior(
            behaviorType = behaviorType,
            contentType = contentType,
            contentId = contentId,
        )
    }

    suspend fun reportMomentLike(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Like,
            contentType = UserBehaviorContentType.Moment,
            contentId = contentId,
        )
    }

    suspend fun reportMomentComment(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Comment,
            contentType = UserBehaviorContentType.Moment,
            contentId = contentId,
        )
    }

    suspend fun reportMomentShare(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Share,
            contentType = UserBehaviorContentType.Moment,
            contentId = contentId,
        )
    }

    suspend fun reportMomentFavorite(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Favorite,
            contentType = UserBehaviorContentType.Moment,
            contentId = contentId,
        )
    }

    /**
     * Returns false without a request when authorId is blank, nobody is signed in, or the author
     * matches one of the user's own ids.
     */
    suspend fun reportMomentBrowse(
        contentId: Long,
        authorId: String,
    ): Boolean {
        if (!isOtherUser(authorId)) return false
        return reportBehavior(
            behaviorType = UserBehaviorType.BrowseMoment,
            contentType = UserBehaviorContentType.Moment,
            contentId = contentId,
        )
    }

    suspend fun reportShortVideoLike(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Like,
            contentType = UserBehaviorContentType.ShortVideo,
            contentId = contentId,
        )
    }

    suspend fun reportShortVideoComment(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Comment,
            contentType = UserBehaviorContentType.ShortVideo,
            contentId = contentId,
        )
    }

    suspend fun reportShortVideoShare(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Share,
            contentType = UserBehaviorContentType.ShortVideo,
            contentId = contentId,
        )
    }

    suspend fun reportShortVideoFavorite(contentId: Long): Boolean {
        return reportContentBehavior(
            behaviorType = UserBehaviorType.Favorite,
            contentType = UserBehaviorContentType.ShortVideo,
            contentId = contentId,
        )
    }

    /**
     * A null or blank promotionToken is left out of the payload rather than sent empty.
     */
    suspend fun reportShortVideoBrowse(
        contentId: Long,
        authorId: String,
        promotionToken: String?,
    ): Boolean {
        if (!isOtherUser(authorId)) return false
        return reportBehavior(
            behaviorType = UserBehaviorType.BrowseShortVideo,
            contentType = UserBehaviorContentType.ShortVideo,
            contentId = contentId,
            promotionToken = promotionToken,
        )
    }

    /**
     * Defaults to the short video content type; any non-cancellation exception from building,
     * sending or parsing the request is logged and turned into false, so callers get false instead
     * of an exception.
     */
    suspend fun reportAbnormalVideo(
        contentId: Long,
        contentType: UserBehaviorContentType = UserBehaviorContentType.ShortVideo,
    ): Boolean {
        return try {
            reportBehavior(
                behaviorType = UserBehaviorType.AbnormalVideo,
                contentType = contentType,
                contentId = contentId,
            )
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation still propagates rather than being logged as a
            // skipped report.
            throw error
        } catch (error: Exception) {
            CrashLogger.error("AbnormalVideoReport", "Abnormal video report skipped", error)
            false
        }
    }

    suspend fun reportProfileVisit(targetUserId: Long): Boolean {
        // The numeric id is turned into a string so it goes through the same self-id check as
        // author ids; for example 42 is compared as "42".
        if (!isOtherUser(targetUserId.toString())) return false
        return reportBehavior(
            behaviorType = UserBehaviorType.VisitProfile,
            targetUserId = targetUserId,
        )
    }

    /**
     * Null arguments and blank strings are omitted from the JSON rather than sent as null or
     * empty, so a profile visit carries only behaviorType and targetUserId.
     */
    suspend fun reportBehavior(
        behaviorType: UserBehaviorType,
        contentType: UserBehaviorContentType? = null,
        contentId: Long? = null,
        targetUserId: Long? = null,
        extraInfo: String = "",
        promotionToken: String? = null,
    ): Boolean = withContext(Dispatchers.IO) {
        val payload = JsonObject().apply {
            addProperty("behaviorType", behaviorType.code)
            promotionToken?.takeIf { it.isNotBlank() }?.let { addProperty("promotionToken", it) }
            contentType?.let { addProperty("contentType", it.code) }
            contentId?.let { addProperty("contentId", it) }
            targetUserId?.let { addProperty("targetUserId", it) }
            extraInfo.takeIf { it.isNotBlank() }?.let { addProperty("extraInfo", it) }
        }
        val request = RxHttp.postJson(BehaviorApi.behaviorReport.url).addAll(payload)
        // Only abnormal video reports carry this header; every other behavior is sent without it.
        if (behaviorType == UserBehaviorType.AbnormalVideo) {
            request.addHeader(HEADER_SKIP_AUTH_REFRESH, "true")
        }
        // The response body is read as a string, and parseApiBoolean turns it into the returned
        // Boolean, using the given text as its failure message.
        request.executeString()
            .parseApiBoolean("行为上报失败")
    }

    // True when the target is not one of the signed-in user's own ids.
    fun isOtherUser(targetUserId: String): Boolean {
        val normalizedTargetUserId = targetUserId.trim()
        if (normalizedTargetUserId.isBlank()) return false
        // With no login result there are no own ids to compare against, so the target is not
        // treated as another user and the event is skipped.
        val loginResult = AuthSessionManager.loginResult ?: return false
        // Each candidate id is trimmed and blanks are dropped, so unset fields take no part in the
        // comparison.
        val selfUserIds = listOf(
            loginResult.userId,
            loginResult.userInfo.id,
            loginResult.sub,
            loginResult.imUserId,
        )
            .map { it.trim() }
            .filter { it.isNotBlank() }
        return selfUserIds.none { isSameUserId(it, normalizedTargetUserId) }
    }

    /**
     * Compares numerically when both strings parse as Long, so "007" and "7" match. Otherwise it
     * falls back to exact text equality: " 7" does not parse and so does not match "7".
     */
    fun isSameUserId(first: String, second: String): Boolean {
        val id = first.toLongOrNull()
        val otherId = second.toLongOrNull()
        return if (id != null && otherId != null) id == otherId else first == second
    }

    private const val HEADER_SKIP_AUTH_REFRESH = "X-Skip-Auth-Refresh"
}
