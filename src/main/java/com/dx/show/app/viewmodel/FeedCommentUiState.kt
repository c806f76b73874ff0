/*
 * Holds one immutable snapshot of a feed item's comments, like-users and view-users, with their
 * counts, loading flags and error message. Each of the three lists pages on its own, using its own
 * loaded flag, has-more flag and cursor. Each cursor is a time string paired with a Long id.
 */
package com.dx.show.app.viewmodel

import app.model.FeedLikeUserItem
import app.model.FeedViewUserItem
import app.model.SocialDetailCommentItem

/**
 * Every field has a default, so FeedCommentUiState() is the empty state: no items, zero counts,
 * null cursors, and each has-more flag true until a load says otherwise.
 */
data class FeedCommentUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSubmitting: Boolean = false,
    val comments: List<SocialDetailCommentItem> = emptyList(),
    val commentCount: Int = 0,
    val likeCount: Int = 0,
    val browseCount: Int = 0,
    val likeItems: List<FeedLikeUserItem> = emptyList(),
    val viewItems: List<FeedViewUserItem> = emptyList(),
    val hasLoadedComments: Boolean = false,
    val hasLoadedLikeUsers: Boolean = false,
    val hasLoadedViewUsers: Boolean = false,
    val hasMoreComments: Boolean = true,
    val hasMoreLikeUsers: Boolean = true,
    val hasMoreViewUsers: Boolean = true,
    val commentNextCursorTime: String? = null,
    val commentNextCursorId: Long? = null,
    val likeNextCursorTime: String? = null,
    val likeNextCursorId: Long? = null,
    val viewNextCursorTime: String? = null,
    val viewNextCursorId: Long? = null,
    val errorMessage: String? = null,
    val submitSuccessVersion: Int = 0,
    val lastRefreshTime: Long = 0L
)
