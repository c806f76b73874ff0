/*
 * Supplies fixed gift tabs and gift lists for a feed gift panel, with no loading and no state. A
 * caller takes the tab ids from getGiftCategories and passes one to getGiftsByTab, which reorders
 * the same eight-gift list for that tab.
 */
package com.dx.show.app.viewmodel

import com.dx.show.core.base.vm.BaseViewModel
import app.model.FeedGiftItem
import app.model.FeedGiftTabItem
import app.resources.DrawableIds

class FeedGiftViewModel : BaseViewModel() {

    fun getGiftCategories(): List<FeedGiftTabItem> {
        return listOf(
            FeedGiftTabItem(1, "礼物"),
            FeedGiftTabItem(2, "盛典"),
            FeedGiftTabItem(3, "特权"),
            FeedGiftTabItem(4, "粉丝团"),
            FeedGiftTabItem(5, "道具")
        )
    }

    fun getGiftsByTab(tabId: Int): List<FeedGiftItem> {
        val base = listOf(
            FeedGiftItem(DrawableIds.iconSmallGift, "小礼物", 10),
            FeedGiftItem(DrawableIds.iconSmallGiftLarge, "小礼物", 100),
            FeedGiftItem(DrawableIds.iconGoldCoin, "金币", 1),
            FeedGiftItem(DrawableIds.iconHeart, "爱心", 52),
            FeedGiftItem(DrawableIds.iconJasmine, "茉莉花", 109),
            FeedGiftItem(DrawableIds.iconSummerBreeze, "夏天的清凉", 800),
            FeedGiftItem(DrawableIds.iconGuardianAngel, "守护天使", 781),
            FeedGiftItem(DrawableIds.iconLoveYou, "爱你哦", 1314)
        )
        
        // Every tab gets the same eight gifts and only the order differs. Tab 3 puts the 1314 gift
        // first and tab 4 puts the 1 gift first. Any id outside 1–4 gives a new random order on
        // each call.
        return when (tabId) {
            1 -> base
            2 -> base.reversed()
            3 -> base.sortedByDescending { it.price }
            4 -> base.sortedBy { it.price }
            else -> base.shuffled()
        }
    }
}
