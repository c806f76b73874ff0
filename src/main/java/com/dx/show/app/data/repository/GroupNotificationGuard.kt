package com.dx.show.app.data.repository

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 群相关通知的去重守卫类
 * <p>确保同一发送者在同一群内的通知只会插入一次</p>
 * <p>使用互斥锁保证线程安全的操作，避免并发情况下的重复通知</p>
 * @property onInserted 通知插入后的回调函数，参数为群ID
 * @property insertNotification 插入通知到群的挂起函数，参数为群ID和发送者ID，负责实际的通知插入操作
 */
class GroupNotificationGuard(
    private val onInserted: suspend (groupId: String) -> Unit,
    private val insertNotification: suspend (groupId: String, senderId: String) -> Unit
) {
    // 互斥锁，确保并发安全
    private val mutex = Mutex()
    // 已通知的发送者和群组合集合，用于去重
    private val notifiedGroups = linkedSetOf<Pair<String, String>>()

    /**
     * 关闭群通知
     * <p>执行关闭操作后将该发送者与群标记为已通知，之后不再插入通知</p>
     * <p>包含互斥锁，确保并发操作安全</p>
     * @param groupId 群ID
     * @param senderId 发送者ID
     * @param dismiss 真正的关闭通知挂起函数，负责实际的关闭操作
     */
    suspend fun dismissGroupNotification(
        groupId: String,
        senderId: String,
        dismiss: suspend () -> Unit
    ) {
        // Dismissing and recording happen under one lock, so a concurrent notifyGroupOnce waits
        // and then skips. If dismiss throws, the pair stays unrecorded.
        mutex.withLock {
            dismiss()
            notifiedGroups += senderId to groupId
        }
    }

    /**
     * 插入群通知（只插入一次）
     * <p>同一发送者在同一群内的通知只会插入一次，插入后触发回调</p>
     * <p>使用互斥锁保证线程安全的操作，避免并发情况下的重复通知</p>
     * @param groupId 群ID，为空白时不做处理
     * @param senderId 发送者ID，为空白时不做处理
     */
    suspend fun notifyGroupOnce(groupId: String, senderId: String) {
        // 参数验证，确保群ID和发送者ID有效
        if (groupId.isBlank() || senderId.isBlank()) return
        
        mutex.withLock {
            // The pair order must match dismissGroupNotification, sender first. If
            // insertNotification throws, nothing is recorded and a later call retries. Mutex is
            // not reentrant, so onInserted must not call back into this guard.
            val key = senderId to groupId
            // 检查是否已经通知过此用户在此群的消息
            if (key in notifiedGroups) return
            // 执行通知插入操作
            insertNotification(groupId, senderId)
            // 标记为已通知
            notifiedGroups += key
            // 触发通知插入后的回调
            onInserted(groupId)
        }
    }
}
