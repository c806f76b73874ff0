package com.dx.show.app.core.util

import java.util.UUID

/**
 * 会话 ID 单例——为当前进程生成一次唯一 UUID 标识
 */
object SessionId {
    /**
     * Created on first access; each new process gets a new value.
     */
    val sessionId = UUID.randomUUID().toString()
}
