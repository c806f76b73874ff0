/*
 * Checks whether a home tab is VIDEO or RECOMMEND; both functions agree.
 */
package app.ui.common

import app.model.HomeTabType

/** 视频 / 推荐 Feed */
fun isVideoOrRecommendSource(tab: HomeTabType): Boolean = isVideoOrRecommend(tab)

fun isVideoOrRecommend(tab: HomeTabType) =
    tab == HomeTabType.VIDEO || tab == HomeTabType.RECOMMEND
