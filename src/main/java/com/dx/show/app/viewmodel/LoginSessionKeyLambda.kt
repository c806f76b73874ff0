/*
 * Reads the current login result and returns its user id, or an empty string when absent, paired
 * with its session account key or null.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager

/**
 * 返回当前登录用户 ID 与会话账号键
 */
private object LoginSessionKeyLambda : () -> Pair<String?, String?> {
    override fun invoke(): Pair<String?, String?> {
        val result = AuthSessionManager.loginResult
        return (result?.userId ?: "") to result?.sessionAccountKey()
    }
}
