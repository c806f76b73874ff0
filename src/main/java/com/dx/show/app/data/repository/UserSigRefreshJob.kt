/*
 * Refreshes an expired UserSig in the background, retrying until it succeeds, a force-logout error
 * arrives, or the session changes or ends. A session counts as unchanged while sessionGeneration
 * equals the generation captured at launch and a login result exists. Each attempt first suspends
 * until the communication network flow emits true. On any exit, including cancellation, the
 * finally block clears AuthSessionManager's job reference and started flag, but only while that
 * reference is still this coroutine's job.
 */
package com.dx.show.app.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import app.logging.CrashLogger

internal class UserSigRefreshJob(
    private val expectedGeneration: Long,
    private val staleUserSig: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Skip entirely if the session was replaced or cleared before the job began.
            if (AuthSessionManager.sessionGeneration.value != expectedGeneration ||
                AuthSessionManager.loginResult == null
            ) {
                return
            }
            AuthSessionManager.communicationNetworkAvailable.first { it }

            var failure: Exception? = null
            try {
                AuthSessionManager.refreshUserSigSession(staleUserSig)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                failure = error
            }

            // 失败后每 5 秒重试，直到刷新成功、签名被确认失效或会话已变更。
            while (failure != null) {
                CrashLogger.error(
                    "AuthSessionManager",
                    "Refresh expired Tencent UserSig failed",
                    failure,
                )
                if (AuthSessionManager.isForceLogoutException(failure)) {
                    // 新登录或登出可能在刷新期间替换会话；只有同一签名仍在使用时才强制登出。
                    if (AuthSessionManager.loginResult?.userSig == staleUserSig) {
                        AuthSessionManager.forceLogout(LoginFailureReason.USER_SIG_EXPIRED, expectedGeneration)
                    }
                    return
                }

                delay(5000L)
                // Recheck after the delay, because the session may have changed while waiting.
                if (AuthSessionManager.sessionGeneration.value != expectedGeneration ||
                    AuthSessionManager.loginResult == null
                ) {
                    return
                }
                AuthSessionManager.communicationNetworkAvailable.first { it }

                failure = null
                try {
                    AuthSessionManager.refreshUserSigSession(staleUserSig)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    failure = error
                }
            }
        } finally {
            // A newer job may already own the reference; matching by identity keeps this job from
            // resetting that job's state.
            if (AuthSessionManager.userSigRefreshJob === scope.coroutineContext[Job]) {
                AuthSessionManager.userSigRefreshJob = null
                AuthSessionManager.userSigRefreshStarted.set(false)
            }
        }
    }
}
