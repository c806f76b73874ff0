/*
 * Reports whether the app parameter snapshot's isBelowVersion is false, both as a single check and
 * as a flow.
 */
package com.dx.show.app.core.util

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * 将 [AppParamConfigManager] 的参数快照流映射为去重后的布尔状态流。
 */
object PlayerStateMonitor {
    val readyFlow: Flow<Boolean> =
        AppParamConfigManager.snapshotFlow
            .map(this::isInactive)
            .distinctUntilChanged()

    /**
     * Defaults to the current snapshot, so callers can check without collecting the flow.
     */
    fun isInactive(
        snapshot: AppParamSnapshot = AppParamConfigManager.snapshot
    ): Boolean {
        return !snapshot.isBelowVersion
    }
}
