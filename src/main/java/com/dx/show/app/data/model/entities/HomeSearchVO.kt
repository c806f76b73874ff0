/*
 * A home search result: a tab index plus optional paged users and videos.
 */
package com.dx.show.app.data.model.entities

data class HomeSearchVO(
    val tab: Int = 0,
    val users: HomeSearchPageVO<HomeSearchUserVO>? = null,
    val videos: HomeSearchPageVO<UserVideoVO>? = null
)
