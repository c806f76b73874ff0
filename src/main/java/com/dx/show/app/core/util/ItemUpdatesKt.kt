/*
 * Builds updated copies of five feed item models. Each model gets a like toggle and a collect
 * toggle, and HomeFeedItem and FeedVideoItem also get comment-count and bulk-count updates. Each
 * toggle returns the same instance when the flag already matches and otherwise flips it, moving
 * the paired count through adjustCount. setCommentCount likewise keeps the instance when the
 * clamped value is unchanged, so an item that did not change keeps its identity.
 */
package com.dx.show.app.core.util

import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.model.SocialPostItem
import com.dx.show.app.model.MomentFeedItem
import app.model.HomeFeedItem
import app.model.PostItem
import app.model.ShortVideoCounts

fun HomeFeedItem.setCommentCount(count: Int): HomeFeedItem {
    // Negative input is clamped: -3 stores 0, and if the count is already 0 the original instance
    // is returned.
    val next = count.coerceAtLeast(0)
    return if (this.commentCount == next) this else copy(commentCount = next)
}

/**
 * Overwrites all five counters without clamping and leaves the liked and collected flags alone;
 * playCount goes into browseCount and favoriteCount into collectedCount.
 */
fun HomeFeedItem.applyCounts(counts: ShortVideoCounts): HomeFeedItem {
    return copy(
        commentCount = counts.commentCount,
        likeCount = counts.likeCount,
        browseCount = counts.playCount,
        collectedCount = counts.favoriteCount,
        shareCount = counts.shareCount,
    )
}

fun HomeFeedItem.setLiked(liked: Boolean): HomeFeedItem {
    // Without this early return a repeated like would bump the count twice: an item already liked
    // with likeCount 5 stays at 5 rather than 6.
    if (this.isLiked == liked) return this
    return copy(
        isLiked = liked,
        likeCount = adjustCount(likeCount, liked),
    )
}

fun HomeFeedItem.setCollected(collected: Boolean): HomeFeedItem {
    if (this.isCollected == collected) return this
    return copy(
        isCollected = collected,
        collectedCount = adjustCount(collectedCount, collected),
    )
}

fun FeedVideoItem.setCommentCount(count: Int): FeedVideoItem {
    val next = count.coerceAtLeast(0)
    return if (this.commentCount == next) this else copy(commentCount = next)
}

/**
 * Same mapping as the HomeFeedItem version, except that the like total goes into likedCount.
 */
fun FeedVideoItem.applyCounts(counts: ShortVideoCounts): FeedVideoItem {
    return copy(
        commentCount = counts.commentCount,
        likedCount = counts.likeCount,
        browseCount = counts.playCount,
        collectedCount = counts.favoriteCount,
        shareCount = counts.shareCount,
    )
}

fun FeedVideoItem.setLiked(liked: Boolean): FeedVideoItem {
    if (this.isLiked == liked) return this
    return copy(
        isLiked = liked,
        likedCount = adjustCount(likedCount, liked),
    )
}

fun FeedVideoItem.setCollected(collected: Boolean): FeedVideoItem {
    if (this.isCollected == collected) return this
    return copy(
        isCollected = collected,
        collectedCount = adjustCount(collectedCount, collected),
    )
}

fun SocialPostItem.setLiked(liked: Boolean): SocialPostItem {
    if (this.isLiked == liked) return this
    return copy(
        isLiked = liked,
        likeCount = adjustCount(likeCount, liked),
    )
}

/**
 * For this model the collected total is kept in collectCount.
 */
fun SocialPostItem.setCollected(collected: Boolean): SocialPostItem {
    if (this.isCollected == collected) return this
    return copy(
        isCollected = collected,
        collectCount = adjustCount(collectCount, collected),
    )
}

fun MomentFeedItem.setLiked(liked: Boolean): MomentFeedItem {
    if (this.isLiked == liked) return this
    return copy(
        isLiked = liked,
        likeCount = adjustCount(likeCount, liked),
    )
}

fun MomentFeedItem.setCollected(collected: Boolean): MomentFeedItem {
    // For this model the collected state is kept in isFavorite and favoriteCount.
    if (this.isFavorite == collected) return this
    return copy(
        isFavorite = collected,
        favoriteCount = adjustCount(favoriteCount, collected),
    )
}

fun PostItem.setLiked(liked: Boolean): PostItem {
    if (this.isLiked == liked) return this
    return copy(
        isLiked = liked,
        likedCount = adjustCount(likedCount, liked),
    )
}

fun PostItem.setCollected(collected: Boolean): PostItem {
    if (this.isCollected == collected) return this
    return copy(
        isCollected = collected,
        collectedCount = adjustCount(collectedCount, collected),
    )
}

// Increments when enabled, otherwise decrements without going below zero.
fun adjustCount(current: Int, enabled: Boolean): Int {
    // For example, (4, true) gives 5, and (0, false) stays 0 rather than -1.
    return if (enabled) current + 1 else (current - 1).coerceAtLeast(0)
}
