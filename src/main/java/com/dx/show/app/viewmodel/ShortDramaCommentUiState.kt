/*
 * Screen state for a short drama comment list. It has separate refresh, load-more and submit
 * flags, the loaded comments with their count, and the cursor pair for the next page.
 */
package com.dx.show.app.viewmodel

import app.model.SocialDetailCommentItem as ShortDramaComment

data class ShortDramaCommentUiState(
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isSubmitting: Boolean = false,
    val comments: List<ShortDramaComment> = emptyList(),
    val commentCount: Int = 0,
    val hasLoadedComments: Boolean = false,
    val hasMoreComments: Boolean = true,
    val commentNextCursorTime: String? = null,
    val commentNextCursorId: Long? = null,
    val errorMessage: String? = null,
    val submitSuccessVersion: Int = 0,
    val lastRefreshTime: Long = 0
)
