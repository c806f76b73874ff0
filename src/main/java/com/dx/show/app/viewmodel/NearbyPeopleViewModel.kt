/*
 * Exposes a fixed list of five nearby-people entries as a read-only StateFlow. Nothing loads or
 * updates these entries.
 */
package com.dx.show.app.viewmodel

import app.model.ContactUserActionItem
import app.resources.DrawableIds
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NearbyPeopleViewModel : BaseViewModel() {
    /**
     * Each entry pairs a drawable id with display strings. The list is built once here, and
     * nothing in this class ever reassigns it.
     */
    private val mutablePeople = MutableStateFlow(
        listOf(
            ContactUserActionItem(DrawableIds.followAvatar, "六月的雨", "知道啦明天下班就过去。", "+关注", "<100米"),
            ContactUserActionItem(DrawableIds.greetAvatar, "珊珊", "很开心的一天。", "打招呼", "<100米"),
            ContactUserActionItem(DrawableIds.greetAvatarSecondary, "小花", "更好定位自己。", "打招呼", "<100米"),
            ContactUserActionItem(DrawableIds.greetAvatarSecondary, "夏日葵", "做自己不管别人。", "打招呼", "<100米"),
            ContactUserActionItem(DrawableIds.followAvatar, "滑板侠", "走自己的路不管别人。", "+关注", "<100米"),
        ),
    )
    val nearbyPeople: StateFlow<List<ContactUserActionItem>> = mutablePeople.asStateFlow()
}
