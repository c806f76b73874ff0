/*
 * Runs a home search through HomeSearchRepository and turns the response into a
 * HomeSearchPageResult for the video or user tab. The tab decides which page of the response is
 * read. Its records become feed models or HomeSearchUserItem rows. Two helper extensions then work
 * out the page number and whether another page follows. A null response from the repository gives
 * null.
 */
package com.dx.show.app.viewmodel

import app.resources.DrawableIds
import com.dx.show.app.core.util.toFeedModel
import com.dx.show.app.core.util.formatLong
import com.dx.show.app.data.model.entities.HomeSearchPageVO
import com.dx.show.app.data.model.entities.HomeSearchUserVO
import com.dx.show.app.data.model.entities.HomeSearchVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.repository.HomeSearchRepository
import app.model.HomeSearchUserItem

object HomeSearchLoader : SearchRepository {
    /**
     * The tab goes to the server as its apiType(). The requested page also serves as the fallback
     * page number when the response has none.
     */
    override suspend fun search(keyword: String, tab: SearchTab, current: Int, size: Int): HomeSearchPageResult? {
        val response: HomeSearchVO = HomeSearchRepository.search(
            keyword = keyword,
            tab = tab.apiType(),
            current = current,
            size = size,
        ) ?: return null
        // Only the list for the chosen tab is filled, and the other one keeps its default.
        return when (tab) {
            SearchTab.VIDEO -> {
                val page: HomeSearchPageVO<UserVideoVO>? = response.videos
                // current holds the page number the server reports, or the requested page when
                // the server sends none.
                HomeSearchPageResult(
                    videos = page?.records.orEmpty().map { it.toFeedModel() },
                    current = page?.current.toPageNumber(current),
                    hasMore = page.hasNextPage(),
                )
            }

            SearchTab.USER -> {
                val page: HomeSearchPageVO<HomeSearchUserVO>? = response.users
                HomeSearchPageResult(
                    users = page?.records.orEmpty().mapNotNull { user ->
                        // Users without a positive id are skipped
                        val userId = user.id?.takeIf { it > 0L }?.toString() ?: return@mapNotNull null
                        // Every row gets the default avatar drawable as well as the avatar URL,
                        // which is empty when none was sent.
                        HomeSearchUserItem(
                            userId = userId,
                            nickname = user.nickname.orEmpty(),
                            followerText = user.fansCount.formatLong(),
                            showId = user.showId?.toString().orEmpty(),
                            avatarRes = DrawableIds.defaultAvatar,
                            avatarUrl = user.avatar.orEmpty(),
                            followed = user.following,
                        )
                    },
                    current = page?.current.toPageNumber(current),
                    hasMore = page.hasNextPage(),
                )
            }
        }
    }

    /**
     * Needs a page, a positive current number and a larger page count: current 2 of 3 pages gives
     * true, 3 of 3 gives false, and 0 gives false.
     */
    fun HomeSearchPageVO<*>?.hasNextPage(): Boolean {
        val page = this ?: return false
        return page.current > 0L && page.pages > page.current
    }

    // Clamps the returned page number into the Int range, or uses the fallback when absent
    fun Long?.toPageNumber(fallback: Int): Int {
        val value = this ?: return fallback
        // Values below 1 become 1 and values above Int.MAX_VALUE are capped: 0 gives 1, and
        // 5000000000 gives 2147483647.
        return value.coerceIn(1L, Int.MAX_VALUE.toLong()).toInt()
    }
}
