/*
 * Carries one feed page: a current item, preloaded items, and cursor-based paging state.
 */
package com.dx.show.app.data.model.entities

data class UserVideoFeedVO(
    val currentContent: UserFeedContentVO? = null,
    val preloadContents: List<UserFeedContentVO> = emptyList(),
    val hasNext: Boolean = false,
    val nextCursor: String? = null,
    val strategy: String? = null,
)
