/*
 * Runs suspending actions one at a time per (ContentType, id) key, using a Mutex held in a shared
 * map, while actions on different keys run concurrently.
 */
package com.dx.show.app.core.util

import app.model.ContentType
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 按键锁定运行器——对同一 (ContentType, id) 的并发操作进行排队串行化
 * 使用引用计数自动回收锁对象，提供 withKeyedLock() 高阶函数：
 * 同一键的操作严格串行执行，不同键之间可并发。
 */
object KeyedLockRunner {
    val instance: KeyedLockRunner
        get() = this

    private val locks = linkedMapOf<Key, LockEntry>()

    suspend fun <T> withKeyedLock(type: ContentType, id: String, action: suspend () -> T): T {
        val key = Key(type, id)
        val lockEntry = synchronized(locks) {
            // The user count is raised under the same map lock as the lookup. This stops a
            // concurrent release from removing an entry that another caller is about to wait on.
            locks.getOrPut(key) { LockEntry() }.also { it.users++ }
        }
        try {
            return lockEntry.mutex.withLock {
                action()
            }
        } finally {
            synchronized(locks) {
                lockEntry.users--
                if (lockEntry.users == 0) {
                    locks.remove(key)
                }
            }
        }
    }

    private class LockEntry(val mutex: Mutex = Mutex(), var users: Int = 0)

    private data class Key(val type: ContentType, val id: String)
}
