/*
 * Holds one page of search results; videos and users default to empty lists, alongside the current
 * value and a more-available flag.
 */
package com.dx.show.app.viewmodel

import app.model.HomeFeedItem
import app.model.HomeSearchUserItem

data class HomeSearchPageResult(
    val videos: List<HomeFeedItem> = emptyList(),
    val users: List<HomeSearchUserItem> = emptyList(),
    val current: Int,
    val hasMore: Boolean
)
