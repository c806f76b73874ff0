/*
 * Converts backend VO objects for moments, videos, comments, likers and live rooms into the UI
 * models the feed and profile screens consume. Page-level functions wrap per-item mappers, either
 * passing the server cursor through or deriving it from the last raw record. Video content goes
 * UserVideoVO to HomeFeedItem and, when needed, on to FeedVideoItem, so both paths share one
 * content-type, video-type and title resolution. Private helpers at the bottom normalize counts,
 * avatars, display names and media layout. The only shared state is the immutable episode-suffix
 * regex.
 */
package com.dx.show.app.core.util

import com.dx.show.app.data.model.entities.ContentCommentVO
import com.dx.show.app.data.model.entities.ContentUserVO
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.model.entities.MomentCommentItemVO
import com.dx.show.app.data.model.entities.UserFeedContentVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.data.model.entities.UserSummaryVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.model.entities.mapRecords
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.model.MomentFeedItem
import com.dx.show.app.model.SocialCommentPreviewItem
import com.dx.show.app.model.SocialLikedUserItem
import com.dx.show.app.model.SocialMediaContent
import com.dx.show.app.model.SocialPostItem
import app.model.HomeFeedItem
import app.model.PostItem
import app.resources.DrawableIds
import com.dx.show.app.core.util.ShowNameFormatter as NicknameResolver

// 后端 VO -> 前端展示数据模型的集中映射。

/** 标题末尾的集数后缀（第 N 集 / EP N / E N）及其后的内容。 */
private val episodeSuffixRegex = Regex("\\s*(第\\s*\\d+\\s*集|EP\\s*\\d+|(?<![A-Za-z])E\\s*\\d+).*$")

/** 映射用户动态分页；游标缺失时回退到最后一条记录。 */
fun CursorPageVO<UserMomentVO>.toSocialPostPage(
    formatPublishTime: (String) -> String = createFormatter()
): CursorPageVO<SocialPostItem> {
    // The raw last record is kept because its publishTime and id are the cursor fallback. A blank
    // server nextCursorTime counts as missing, for example "" with a non-blank last publishTime
    // yields that publishTime. nextCursorId falls back only when null. An empty page with no
    // server cursor leaves both fields null.
    val lastRaw = records.lastOrNull()
    return CursorPageVO(
        records = records.map { it.toSocialPostItem(formatPublishTime) },
        hasNext = hasNext,
        nextCursorTime = nextCursorTime?.takeIf { it.isNotBlank() } ?: lastRaw?.publishTime?.takeIf { it.isNotBlank() },
        nextCursorId = nextCursorId ?: lastRaw?.id
    )
}

/** 映射动态卡片。 */
private fun UserMomentVO.toMomentFeedItem(
    formatPublishTime: ((String) -> String)?
): MomentFeedItem {
    // author.userId takes precedence over the top-level userId; the result is "" when both are
    // null.
    val creatorId = (author?.userId ?: userId)?.toString().orEmpty()
    // Image URLs only: items are stably ordered by sort, video entries (mediaType 2) are removed,
    // then null and blank URLs are dropped. This is the same filter as the ImageGrid branch of
    // toMediaContent, but it runs even when mediaContent ends up a VideoCover.
    val mediaUrls = mediaList
        .sortedBy { it.sort }
        .filterNot { it.mediaType == 2 }
        .mapNotNull { it.mediaUrl }
        .filter { it.isNotBlank() }
    val creatorName = author.userDisplayName(creatorId)
    val avatarUrl = author.avatarOrEmpty()
    // viewCount, shareCount and isOwner are fixed values. createdAtText stays null when no
    // formatter is given. Counts are clamped to the Int range by toIntCountOrZero.
    return MomentFeedItem(
        postId = id?.toString().orEmpty(),
        createdAt = publishTime.orEmpty(),
        createdAtText = formatPublishTime?.invoke(publishTime.orEmpty()),
        content = content.orEmpty(),
        mediaContent = toMediaContent(),
        dynamicImageUrls = mediaUrls,
        creatorId = creatorId,
        creatorName = creatorName,
        creatorAvatar = avatarUrl,
        shortLocation = locationName.orEmpty(),
        likeCount = likeCount.toIntCountOrZero(),
        commentCount = commentCount.toIntCountOrZero(),
        viewCount = 0,
        shareCount = 0,
        isLiked = liked,
        isFavorite = favorited,
        isOwner = false,
        auditStatus = auditStatus,
        auditResult = auditResult.orEmpty()
    )
}

/** 映射动态分页，沿用接口返回的游标。 */
fun CursorPageVO<UserMomentVO>.toMomentFeedPage(
    formatPublishTime: ((String) -> String)?
): CursorPageVO<MomentFeedItem> {
    // Unlike toSocialPostPage, the cursors are copied unchanged, so a missing server cursor stays
    // missing.
    return CursorPageVO(
        records = records.map { moment -> moment.toMomentFeedItem(formatPublishTime) },
        hasNext = hasNext,
        nextCursorTime = nextCursorTime,
        nextCursorId = nextCursorId
    )
}

/**
 * showRemoveAction is copied straight into showRemove; nothing here decides it.
 */
private fun UserVideoVO.toRemovableVideoItem(
    showRemoveAction: Boolean,
    formatPublishTime: ((String) -> String)?
): PostItem {
    val creatorId = (author?.userId ?: userId)?.toString().orEmpty()
    val resolvedVideoUrl = videoUrl.orEmpty()
    val resolvedCoverUrl = coverUrl.orEmpty()
    // The cover falls back to the video URL when blank, so imageUrl is empty only when both are.
    // shareCount is the clamped count turned into a String. displayDate is null without a
    // formatter.
    return PostItem(
        id = id?.toString().orEmpty(),
        imageRes = DrawableIds.defaultPostImage,
        imageUrl = resolvedCoverUrl.ifBlank { resolvedVideoUrl },
        width = width,
        height = height,
        mediaId = mediaId,
        playbackStatus = playbackStatus,
        defaultQuality = defaultQuality,
        playUrlExpireAt = playUrlExpireAt,
        playInfoList = playInfoList,
        videoUrl = resolvedVideoUrl,
        title = description.orEmpty(),
        date = publishTime.orEmpty(),
        showRemove = showRemoveAction,
        cornerRadiusDp = 12f,
        creatorId = creatorId,
        nickname = author.userDisplayName(creatorId),
        avatarUrl = author.avatarOrEmpty(),
        location = locationName.orEmpty(),
        likedCount = likeCount.toIntCountOrZero(),
        commentCount = commentCount.toIntCountOrZero(),
        browseCount = playCount.toIntCountOrZero(),
        collectedCount = favoriteCount.toIntCountOrZero(),
        shareCount = shareCount.toIntCountOrZero().toString(),
        latitude = latitude,
        longitude = longitude,
        isLiked = liked,
        isCollected = favorited,
        auditStatus = auditStatus,
        auditResult = auditResult.orEmpty(),
        displayDate = formatPublishTime?.invoke(publishTime.orEmpty())
    )
}

/** 映射视频/剧集分页，沿用接口返回的游标。 */
fun CursorPageVO<UserVideoVO>.toRemovableVideoPage(
    showRemoveAction: Boolean = true,
    formatPublishTime: ((String) -> String)? = null
): CursorPageVO<PostItem> {
    // showRemoveAction defaults to true, so callers must pass false explicitly to hide the remove
    // action.
    return CursorPageVO(
        records = records.map { video -> video.toRemovableVideoItem(showRemoveAction, formatPublishTime) },
        hasNext = hasNext,
        nextCursorTime = nextCursorTime,
        nextCursorId = nextCursorId
    )
}

/** 映射评论快照为页面可消费的单条评论模型。 */
fun ContentCommentVO.toCommentPreviewItem(): SocialCommentPreviewItem? {
    // A comment whose id trimToNull turns into null is dropped by returning null; the list mappers
    // skip it via mapNotNull.
    val commentId = NicknameResolver.trimToNull(id?.toString()) ?: return null
    // Here the top-level userId wins over author.userId, the reverse of the order used for posts
    // and videos.
    val fromUserId = userId ?: author?.userId
    val fromUserIdText = fromUserId?.toString().orEmpty()
    // Ids of 0 or below mean no reply, for example replyToUserId 0 gives targetUserId null.
    // targetNickname is resolved only when a target id exists; parentId and replyToCommentId
    // follow the same rule.
    val replyToUserIdText = replyToUserId?.takeIf { it > 0L }?.toString()
    return SocialCommentPreviewItem(
        id = commentId,
        senderUserId = fromUserIdText,
        senderNickname = author.userDisplayName(fromUserIdText),
        parentId = parentId?.takeIf { it > 0L }?.toString(),
        replyToCommentId = replyToCommentId?.takeIf { it > 0L }?.toString(),
        targetUserId = replyToUserIdText,
        targetNickname = replyToUserIdText?.let { replyToUser.userDisplayName(it) },
        content = content.orEmpty(),
        commentTime = commentTime.orEmpty()
    )
}

/** 映射动态评论预览；昵称缺失时回退到展示 ID。 */
fun MomentCommentItemVO.toCommentPreviewItem(): SocialCommentPreviewItem? {
    // Unlike the ContentCommentVO variant, names come from the flat show-id and nickname fields
    // rather than from user summaries.
    val commentId = NicknameResolver.trimToNull(id?.toString()) ?: return null
    val fromUserId = userId?.toString().orEmpty()
    val replyUserId = replyToUserId?.takeIf { it > 0L }?.toString()
    // Show id chain: fromShowId if usable, else the sender's userId text.
    val resolvedFromShowId = NicknameResolver.trimToNull(fromShowId?.toString())
        ?: NicknameResolver.trimToNull(fromUserId)
    val resolvedReplyToShowId = NicknameResolver.trimToNull(toShowId?.toString())
        ?: NicknameResolver.trimToNull(replyUserId)
    // An explicit nickname wins; otherwise the name is built from the resolved show id by
    // formatShowIdText.
    val resolvedFromNickname = NicknameResolver.trimToNull(fromNickname)
        ?: NicknameResolver.formatShowIdText(resolvedFromShowId)
    // The reply nickname is computed only when replyToUserId is positive; toNickname is ignored
    // otherwise, so a reply without a valid target shows no target name.
    val resolvedReplyToNickname = replyUserId?.let { _ ->
        NicknameResolver.trimToNull(toNickname)
            ?: NicknameResolver.formatShowIdText(resolvedReplyToShowId)
    }
    return SocialCommentPreviewItem(
        id = commentId,
        senderUserId = fromUserId,
        senderNickname = resolvedFromNickname,
        parentId = parentId?.takeIf { it > 0L }?.toString(),
        replyToCommentId = replyToCommentId?.takeIf { it > 0L }?.toString(),
        targetUserId = replyUserId,
        targetNickname = resolvedReplyToNickname,
        content = content.orEmpty(),
        commentTime = commentTime.orEmpty()
    )
}

/** 映射动态评论预览列表。 */
private fun List<MomentCommentItemVO>.toCommentPreviewList(): List<SocialCommentPreviewItem> {
    // Entries rejected by toCommentPreviewItem are removed, so the preview list can be shorter
    // than commentList.
    return mapNotNull { it.toCommentPreviewItem() }
}

/** 映射点赞用户摘要。 */
private fun ContentUserVO.toLikedUserItem(): SocialLikedUserItem {
    // The fallback chain matches the comment sender: showId, then userId, then formatShowIdText
    // for the nickname.
    val resolvedUserId = userId?.toString().orEmpty()
    val resolvedShowId = NicknameResolver.trimToNull(showId?.toString())
        ?: NicknameResolver.trimToNull(resolvedUserId)
    val resolvedNickname = NicknameResolver.trimToNull(nickname) ?: NicknameResolver.formatShowIdText(resolvedShowId)
    // The avatar rule mirrors avatarOrEmpty, applied to ContentUserVO. "null" in any letter case
    // becomes "".
    return SocialLikedUserItem(
        userId = resolvedUserId,
        nickname = resolvedNickname,
        avatarUrl = avatar?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }.orEmpty()
    )
}

/** 映射用户动态为动态列表项，附带点赞用户与评论预览。 */
fun UserMomentVO.toSocialPostItem(
    formatPublishTime: ((String) -> String)? = null
): SocialPostItem {
    val creatorId = (author?.userId ?: userId)?.toString().orEmpty()
    // The cursor is the last positive comment id in the embedded list. For example, commentCount
    // 10 with three comments whose last id is 88 gives hasMoreComments true and
    // commentPreviewCursorId 88. commentCount 3 with those same three comments gives false.
    val lastCommentId = commentList.lastCommentId()
    val creatorName = author.userDisplayName(creatorId)
    val avatarUrl = author.avatarOrEmpty()
    val createdAtText = formatPublishTime?.invoke(publishTime.orEmpty())
    // Likers are mapped one-to-one; none are dropped, even with empty ids.
    val likedUsers = likeUsers.map { it.toLikedUserItem() }
    val commentPreviews = commentList.toCommentPreviewList()
    // 评论总数多于已带回的评论且存在可用游标时，才可继续加载
    val hasMoreComments = commentCount > commentList.size && lastCommentId != null
    // Arguments before commentPreviewCursorId bind by position to SocialPostItem's constructor.
    // The counts are all Int, so reordering constructor parameters would not fail to compile but
    // would swap values silently. The unnamed 0, 0 and false are fixed values.
    return SocialPostItem(
        creatorName,
        avatarUrl,
        publishTime.orEmpty(),
        content.orEmpty(),
        toMediaContent(),
        locationName.orEmpty(),
        likeCount.toIntCountOrZero(),
        commentCount.toIntCountOrZero(),
        0,
        id?.toString().orEmpty(),
        creatorId,
        0,
        liked,
        favorited,
        false,
        likedUsers,
        commentPreviews,
        hasMoreComments,
        commentPreviewCursorId = lastCommentId,
        displayPublishTime = createdAtText
    )
}

/**
 * Going through HomeFeedItem applies the same content-type, video-type and title rules as the home
 * feed.
 */
fun UserVideoVO.toFeedVideoItem(): FeedVideoItem {
    return toFeedModel().toFeedVideoItemFromModel()
}

fun HomeFeedItem.toFeedVideoItemFromModel(): FeedVideoItem {
    // A non-numeric or empty id becomes 0.
    val feedVideoId = id.toLongOrNull() ?: 0L
    // Only drama feeds with a positive id point episodeVideoId at themselves, for example a drama
    // with id "123" gives 123, while "abc" or a non-drama gives 0.
    val resolvedDramaFeedId = if (isDramaFeed && feedVideoId > 0L) feedVideoId else 0L
    val resolvedCreatorId = creatorId
    // A blank nickname falls back to a name built from creatorId.
    val resolvedCreatorName = nickname.ifBlank { NicknameResolver.formatShowIdText(resolvedCreatorId) }
    // The title survives only for drama or special content and is "" otherwise. giftCount is
    // always 0 from this mapper.
    return FeedVideoItem(
        id = id,
        videoType = videoType,
        contentType = contentType,
        dramaId = dramaId,
        dramaRecordNumber = dramaRecordNumber,
        episodeNo = episodeNo,
        episodeTitle = episodeTitle,
        episodeVideoId = resolvedDramaFeedId,
        creatorId = resolvedCreatorId,
        nickname = resolvedCreatorName,
        avatarUrl = avatarUrl,
        location = location,
        title = if (isDramaFeed || isSpecialContent) title else "",
        description = description,
        giftCount = 0,
        commentCount = commentCount,
        likedCount = likeCount,
        browseCount = browseCount,
        collectedCount = collectedCount,
        shareCount = shareCount,
        coverRes = coverRes,
        coverUrl = coverUrl,
        width = width,
        height = height,
        promotionToken = promotionToken,
        mediaId = mediaId,
        playbackStatus = playbackStatus,
        defaultQuality = defaultQuality,
        playUrlExpireAt = playUrlExpireAt,
        playInfoList = playInfoList,
        videoUrl = videoUrl,
        longitude = longitude,
        latitude = latitude,
        isLiked = isLiked,
        isCollected = isCollected,
        isFollowed = isFollowed
    )
}

/** 直播房间 VO -> [HomeFeedItem] 统一 feed 模型。 */
fun LiveRoomVO.toFeedModel(): HomeFeedItem {
    // A null or blank anchor nickname falls back to the room title.
    val resolvedNickname = anchorNick?.takeIf { it.isNotBlank() } ?: title
    // contentType 3 matches the live branch of UserFeedContentVO.toFeedModel. viewCount is clamped
    // to 0..Int.MAX_VALUE, and likeCount is fixed at 0.
    return HomeFeedItem(
        nickname = resolvedNickname,
        likeCount = 0,
        contentType = 3,
        id = id,
        title = title,
        avatarUrl = anchorAvatar,
        coverUrl = coverUrl,
        creatorId = anchorId,
        description = description,
        browseCount = viewCount.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt(),
        isFollowed = following
    )
}

/**
 * [UserFeedContentVO] -> [HomeFeedItem]（按 contentType 路由）。
 *
 * - contentType=1、4 取 [UserFeedContentVO.video]，=3 取 [UserFeedContentVO.live]
 * - 其他 contentType 或对应内容为空时返回 null，由调用方过滤
 */
fun UserFeedContentVO.toFeedModel(): HomeFeedItem? {
    return when (contentType) {
        // The video's own contentType wins when positive; otherwise the wrapper's 1 or 4 is copied
        // in, so resolveContentType returns it. For example, a wrapper of 4 with a video
        // contentType of 0 gives 4, and then videoType 2 if the video's videoType is 0.
        1, 4 -> video?.let { item ->
            item.copy(
                contentType = item.contentType.takeIf { it > 0 } ?: contentType
            ).toFeedModel()
        }
        3 -> live?.toFeedModel()
        else -> null
    }
}

/** 将视频 VO 映射为统一 feed 模型。 */
fun UserVideoVO.toFeedModel(): HomeFeedItem {
    val creatorId = (author?.userId ?: userId)?.toString().orEmpty()
    val resolvedVideoUrl = videoUrl.orEmpty()
    val resolvedCoverUrl = coverUrl.orEmpty()
    // Content type must be resolved first because both resolveVideoType and resolveDisplayTitle
    // depend on it.
    val resolvedContentType = resolveContentType()
    val resolvedVideoType = resolveVideoType(resolvedContentType)
    // isFollowed is always false here; cover falls back to the video URL when blank.
    return HomeFeedItem(
        nickname = author.userDisplayName(creatorId),
        likeCount = likeCount.toIntCountOrZero(),
        contentType = resolvedContentType,
        id = id?.toString().orEmpty(),
        dramaId = dramaId?.toString().orEmpty(),
        dramaRecordNumber = dramaRecordNumber.orEmpty(),
        title = resolveDisplayTitle(resolvedContentType),
        episodeNo = episodeNo.coerceAtLeast(0),
        episodeTitle = episodeTitle.orEmpty(),
        avatarUrl = author.avatarOrEmpty(),
        coverUrl = resolvedCoverUrl.ifBlank { resolvedVideoUrl },
        width = width,
        height = height,
        promotionToken = promotionToken,
        mediaId = mediaId,
        playbackStatus = playbackStatus,
        defaultQuality = defaultQuality,
        playUrlExpireAt = playUrlExpireAt,
        playInfoList = playInfoList,
        videoUrl = resolvedVideoUrl,
        creatorId = creatorId,
        description = description.orEmpty(),
        location = locationName.orEmpty(),
        commentCount = commentCount.toIntCountOrZero(),
        browseCount = playCount.toIntCountOrZero(),
        collectedCount = favoriteCount.toIntCountOrZero(),
        shareCount = shareCount.toIntCountOrZero().toString(),
        videoType = resolvedVideoType,
        latitude = latitude,
        longitude = longitude,
        isLiked = liked,
        isCollected = favorited,
        isFollowed = false
    )
}

/**
 * [CursorPageVO]<[UserVideoVO]> -> [CursorPageVO]<[HomeFeedItem]>。
 */
fun CursorPageVO<UserVideoVO>.toFeedModelPage(): CursorPageVO<HomeFeedItem> {
    // Same per-record mapping as toFeedModelPageByCursor, but the cursor fields are left to
    // mapRecords.
    return mapRecords { video -> video.toFeedModel() }
}

/** 映射视频分页；游标取最后一条记录的 id，时间由调用方选择。 */
fun CursorPageVO<UserVideoVO>.toFeedModelPageByCursor(
    cursorTimeSelector: UserVideoVO.() -> String?
): CursorPageVO<HomeFeedItem> {
    // Server cursor fields are ignored entirely: the cursor comes from the last raw record, with a
    // blank selected time treated as null. An empty page yields null for both.
    val lastRaw = records.lastOrNull()
    return CursorPageVO(
        records = records.map { it.toFeedModel() },
        hasNext = hasNext,
        nextCursorTime = lastRaw?.cursorTimeSelector()?.takeIf { it.isNotBlank() },
        nextCursorId = lastRaw?.id
    )
}

/** 从后往前取第一条有效（> 0）的评论 id，作为评论分页游标。 */
private fun List<MomentCommentItemVO>.lastCommentId(): Long? {
    // asReversed scans from the end without building a new list. For example, ids [5, 9, null]
    // give 9, and [0, null] give null.
    return asReversed().firstNotNullOfOrNull { comment -> comment.id?.takeIf { it > 0L } }
}

/** 头像为空、空白或字面量 "null" 时返回空串。 */
private fun UserSummaryVO?.avatarOrEmpty(): String {
    // For example, " " or "NULL" both give "".
    return this?.avatar?.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }.orEmpty()
}

private fun UserSummaryVO?.userDisplayName(creatorId: String): String {
    // The receiver may be null; it is handed to getUserSummaryName as is, together with the
    // fallback id.
    return getUserSummaryName(this, creatorId)
}

/** 内容类型：优先取后端值；videoType=2 或带剧集 id 时视为剧集（4），否则为普通视频（1）。 */
private fun UserVideoVO.resolveContentType(): Int {
    // The backend value is returned unchanged whenever it is positive, even outside 1 and 4.
    if (contentType > 0) {
        return contentType
    }
    if (videoType == 2) {
        return 4
    }
    // For example, contentType 0, videoType 1 and dramaId 7 give 4; with dramaId null or 0 the
    // result is 1.
    if ((dramaId ?: 0L) > 0L) {
        return 4
    }
    return 1
}

/** 剧集依次取去掉集数后缀的剧名、分集标题，都为空时回退到描述。 */
private fun UserVideoVO.resolveDisplayTitle(resolvedContentType: Int): String {
    // For example, dramaTitle "Hero 第3集" gives "Hero". A blank dramaTitle with episodeTitle "EP
    // 12" strips to "", so the description is used.
    if (resolvedContentType == 4) {
        val title = dramaTitle.orEmpty().stripEpisodeSuffix()
            .ifBlank { episodeTitle.orEmpty().stripEpisodeSuffix() }
        return title.ifBlank { description.orEmpty() }
    }
    return description.orEmpty()
}

private fun UserVideoVO.resolveVideoType(resolvedContentType: Int): Int {
    // This mirrors resolveContentType: an explicit videoType wins; otherwise drama (4) maps back
    // to 2 and everything else to 1.
    if (videoType > 0) {
        return videoType
    }
    if (resolvedContentType == 4) {
        return 2
    }
    return 1
}

/** mediaType=2 为视频：动态含视频（或 momentType=2）时取视频封面，否则按图片九宫格展示。 */
private fun UserMomentVO.toMediaContent(): SocialMediaContent {
    // sortedBy is stable, so media with equal sort keep their server order.
    val sortedMedia = mediaList.sortedBy { it.sort }
    val videoMedia = sortedMedia.firstOrNull { it.mediaType == 2 }
    // The image grid is used only when the moment is not type 2 and has no video media. A type 2
    // moment without video media still gets a VideoCover with empty URLs.
    if (momentType != 2 && videoMedia == null) {
        return SocialMediaContent.ImageGrid(
            imageUrlList = sortedMedia
                .filterNot { it.mediaType == 2 }
                .mapNotNull { it.mediaUrl }
                .filter { it.isNotBlank() }
        )
    }
    return SocialMediaContent.VideoCover(
        coverUrl = videoMedia?.coverUrl.orEmpty(),
        videoUrl = videoMedia?.mediaUrl.orEmpty()
    )
}

private fun Long.toIntCountOrZero(): Int {
    // Negatives become 0 and large values saturate, for example 3000000000 gives 2147483647.
    return coerceIn(0L, Int.MAX_VALUE.toLong()).toInt()
}

private fun String.stripEpisodeSuffix(): String {
    // The input is trimmed, then everything from the first suffix match to the end is removed, and
    // stray separators are trimmed from both ends. For example, "Hero - EP 3 finale" becomes "Hero
    // -" and then "Hero". The lookbehind keeps the E in a word such as "THE 5" from matching.
    return episodeSuffixRegex.replace(trim(), "").trim(' ', '-', '_', '·', '|')
}
