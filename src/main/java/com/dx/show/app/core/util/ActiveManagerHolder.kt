package com.dx.show.app.core.util

import java.lang.ref.WeakReference

/**
 * 维护全局活跃的 VideoPlayerManager。
 * 当新的播放器调用 [setActiveManager] 时，会触发对旧播放器的 deactivate()。
 */
object ActiveManagerHolder {
    /**
     * A weak reference lets a player be collected while it is still registered. A collected player
     * reads as null.
     */
    private var currentManager: WeakReference<VideoPlayerManager?> = WeakReference(null)

    /**
     * 设置当前全局活跃管理器。
     * @param manager 新的播放器管理器。
     */
    @Synchronized
    fun setActiveManager(manager: VideoPlayerManager) {
        val old = currentManager.get()
        if (old == manager) return
        
        // The new player is stored before the old one is deactivated, so isActiveManager already
        // reports false for the old one during its deactivate().
        currentManager = WeakReference(manager)
        old?.deactivate()
    }

    /**
     * 检查给定的管理器是否为当前活跃管理器。
     * @param manager 待检查的管理器。
     * @return 如果是活跃管理器返回 true，否则返回 false。
     */
    @Synchronized
    fun isActiveManager(manager: VideoPlayerManager): Boolean {
        return currentManager.get() == manager
    }
    
    /**
     * 如果给定的管理器是当前活跃管理器，则清除它。
     * @param manager 要清除的管理器。
     */
    @Synchronized
    fun clearActiveManager(manager: VideoPlayerManager) {
        // Only the current player can clear itself, so an older player cannot unset a newer one.
        if (currentManager.get() == manager) {
            currentManager.clear()
        }
    }
}
