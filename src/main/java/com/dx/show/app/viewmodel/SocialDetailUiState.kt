/*
 * Immutable state for one social post's detail screen: the post, its comments and liked users,
 * comment paging cursors, and a busy flag for each action.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.model.SocialPostItem
import kotlin.collections.emptyList
import app.model.SocialDetailCommentItem
import app.model.SocialImageItem

/**
 * Every field has a default, so SocialDetailUiState() is the empty state, and commentNextCursorId
 * is a Long, unlike the String id cursor in InteractionListUiState.
 */
data class SocialDetailUiState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSubmitting: Boolean = false,
    val isReporting: Boolean = false,
    val isBlocking: Boolean = false,
    val isCollecting: Boolean = false,
    val isDeleting: Boolean = false,
    val post: SocialPostItem? = null,
    val comments: List<SocialDetailCommentItem> = emptyList(),
    val likedUsers: List<SocialImageItem> = emptyList(),
    val hasMoreComments: Boolean = true,
    val commentNextCursorTime: String? = null,
    val commentNextCursorId: Long? = null,
    val errorMessage: String? = null,
    val submitSuccessVersion: Int = 0,
    val lastRefreshTime: Long = 0L
)
