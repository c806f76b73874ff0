/*
 * Returns the current session's user id on each call, or an empty string when there is no login
 * result or no userId.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.AuthSessionManager

/**
 * 当前用户 id 提供者。
 */
object CurrentUserIdProvider : () -> String {
    override fun invoke(): String {
        return AuthSessionManager.getLoginResult()?.userId.orEmpty()
    }
}
