package com.dx.show.app.data.repository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 通用数据变更追踪器 — 每当调用 [increment] 方法时，全局变更计数器(changes)加1
 * UI 层或 ViewModel 可以监听这个计数器的变化，来判断"数据是否需要刷新"。
 */
object DataChangeTracker {
    // 初始值 = 0，每次调用 increment() 时 +1
    private val _changes = MutableStateFlow(0L)
    /**
     * StateFlow conflates values, so observers see the latest count, not every increment.
     */
    val changes: StateFlow<Long> = _changes.asStateFlow()

    /**
     * 通知变更 — 调用一次，计数器+1。
     * 观察者监听到计数器值变化后，就知道"数据有变动，需要刷新"。
     */
    fun increment() { _changes.update { it + 1 } }
}
