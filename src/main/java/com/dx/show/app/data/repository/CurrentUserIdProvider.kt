package com.dx.show.app.data.repository

/**
 * 提供当前登录用户 ID。
 */
object CurrentUserIdProvider : () -> String {
    /**
     * 未登录时返回空字符串。
     */
    override fun invoke(): String = AuthSessionManager.loginResult?.userId.orEmpty()
}
