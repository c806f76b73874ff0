/*
 * Collects feature-switch config changes, refreshing state on each change and loading call state
 * when calling or video calling is on.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.AppFeatureSwitchConfig
import kotlinx.coroutines.flow.FlowCollector

/**
 * 监听功能开关配置变化。
 * 每次变化都刷新状态，开关开启时重新加载。
 */
internal class SyncStateCollector(private val viewModel: ConversationMessageViewModel) : FlowCollector<AppFeatureSwitchConfig> {
    override suspend fun emit(value: AppFeatureSwitchConfig) {
        viewModel.refreshState()
        if (value.calling || value.videoCalling) {
            // Also needs enabled state and no load flagged as running; the load uses sync false.
            if (viewModel.isEnabledState() && !viewModel.isLoadingFlag()) {
                viewModel.loadCallState(sync = false)
            }
        }
    }
}
