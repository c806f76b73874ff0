/*
 * Builds the home screen's tab list from the app parameter snapshot and exposes it as a StateFlow
 * that recomputes whenever the snapshot flow emits. The initial value comes from the current
 * snapshot, so collectors get tabs before the first emission. distinctUntilChanged drops a new
 * list that equals the previous one, so unrelated snapshot changes do not re-emit.
 */
package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.AppParamSnapshot
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.model.HomeTabItem
import app.model.HomeTabType
import app.resources.StringIds as UiStrings

/**
 * 首页主 ViewModel
 */
class HomeViewModel : BaseViewModel() {

    /**
     * 根据应用参数配置动态生成的 Tab 列表
     *
     * 由 [AppParamConfigManager.snapshotFlow] 驱动，配置变化后自动重新计算。
     *
     * Tab 顺序：VIDEO → LIVE → [SOCIAL] → [SMART_ANSWER] → RECOMMEND → [LIFE_SERVICE]
     */
    val tabs: StateFlow<List<HomeTabItem>> = AppParamConfigManager.instance.snapshotFlow
        .map { it.toHomeTabs() }
        .distinctUntilChanged()
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            AppParamConfigManager.instance.snapshot.toHomeTabs()
        )

    /**
     * 将配置快照转换为 Tab 列表
     */
    private fun AppParamSnapshot.toHomeTabs(): List<HomeTabItem> {
        // Three tabs are always present and three depend on snapshot flags, inserted at fixed
        // positions. For example, with only isBetaAllowed true, the result is VIDEO, LIVE, SOCIAL,
        // RECOMMEND.
        return buildList {
            add(HomeTabItem(UiStrings.videoTitle, HomeTabType.VIDEO))
            add(HomeTabItem(UiStrings.liveTitle, HomeTabType.LIVE))
            if (isBetaAllowed) {
                add(HomeTabItem(UiStrings.socialTitle, HomeTabType.SOCIAL))
            }
            if (isUpgradeAvailable) {
                add(HomeTabItem(UiStrings.pritaRixTitle, HomeTabType.SMART_ANSWER))
            }
            add(HomeTabItem(UiStrings.recommendTitle, HomeTabType.RECOMMEND))
            if (isPromptEnabled) {
                add(HomeTabItem(UiStrings.lifeServiceTitle, HomeTabType.LIFE_SERVICE))
            }
        }
    }
}
