package com.dx.show.app.data.repository

import android.content.Context
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.live.LiveSessionState
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener
import app.crashlog.CrashUploadAuthStore
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.CrashLogger
import network.NetworkMonitor

/**
 * Owns the application session: login result, TUICore connection state,
 * communication recovery and cached session data.
 */
object AuthSessionManager {
    private val _loginResult = MutableStateFlow<LoginResult?>(null)
    private val _communicationNetworkAvailable = MutableStateFlow(false)
    val loginResult: LoginResult? get() = _loginResult.value
    val loginResultFlow: StateFlow<LoginResult?> = _loginResult.asStateFlow()
    val communicationNetworkAvailable: StateFlow<Boolean> =
        _communicationNetworkAvailable.asStateFlow()

    private val tencentLoginMutex = Mutex()
    private val sessionGeneration = SessionGeneration()
    private val sessionActive = AtomicBoolean(false)
    private var userSigRefreshJob: Job? = null

    private var appContext: Context? = null
    private lateinit var sessionScope: CoroutineScope
    private var loginListener: TUILoginListener? = null
    private var communicationNetworkMonitor: NetworkMonitor? = null
    private var isTencentSdkLoggedIn = false

    /**
     * Lazy creation reads sessionScope, so init must run before first use or the lateinit access
     * throws.
     */
    private val loginSessionManager by lazy {
        LoginSessionManager(
            scope = sessionScope,
            isCurrentGeneration = { generation ->
                generation == sessionGeneration.current() && loginResult != null
            },
            isAuthenticated = { isTencentSdkLoggedIn },
            reloginUpdatedSession = {
                userSigRefreshJob?.join()
                appContext?.let { context -> loginTencentWithCurrentSession(context) }
            },
            onRecoveryFailed = {
                logoutIfSessionUnchanged(LoginFailureReason.SESSION_INVALID, sessionGeneration.current())
            },
            logger = { message -> CrashLogger.warn("CommunicationRecovery", message) },
        )
    }

    fun init(context: Context, scope: CoroutineScope) {
        // Holding the application context rather than the caller's avoids keeping an Activity
        // alive.
        appContext = context.applicationContext
        sessionScope = scope
    }

    /** Runs [action] only while a login result is present; returns whether it ran. */
    private fun runIfLoggedIn(action: () -> Unit): Boolean {
        var committed = false
        val step = {
            if (loginResult != null) {
                action()
                committed = true
            }
        }
        step()
        return committed
    }

    private fun startRepositoriesIfLoggedIn() {
        // Each step checks loginResult again, so if the session is cleared part way, the remaining
        // repositories are skipped.
        runIfLoggedIn { MessageRepository.startServices() }
        runIfLoggedIn { FriendRepository.reset() }
        runIfLoggedIn { GroupRepository.resetState() }
    }

    /**
     * Returns false and does nothing when no login result is present, so a second call is a no-op.
     */
    private fun clearSessionState(): Boolean = runIfLoggedIn {
        communicationNetworkMonitor?.stop()
        communicationNetworkMonitor = null
        _communicationNetworkAvailable.value = false
        loginSessionManager.reset()
        userSigRefreshJob?.cancel()
        userSigRefreshJob = null
        sessionActive.set(false)
        LiveSessionState.reset()
        CacheConfig.loginResultJson = ""
        CacheConfig.authLoginRequestJson = ""
        CrashUploadAuthStore.clear()
        _loginResult.value = null
        clearTencentSession()
        isTencentSdkLoggedIn = false
        UnreadNotificationRepository.clear()
    }

    /** Starts a new session generation and logs out of Tencent under the login lock. */
    private suspend fun resetTencentSession(reason: LoginFailureReason?): Long = coroutineScope {
        // The account is remembered only for reasons that keep it; otherwise null is passed.
        val account = if (reason != null && reason.keepsAccount()) {
            loginResult?.let { result -> accountKeyOf(result) }
        } else {
            null
        }
        // The generation is bumped before logging out, so callbacks from the old session already
        // see themselves as stale while logout runs.
        val generation = newSessionGeneration()
        rememberLogoutAccount(account)
        tencentLoginMutex.withLock {
            logoutTencent()
            LocalSessionStore.clear()
        }
        generation
    }

    private fun removeListenerIfAdded(
        wasListenerAdded: Boolean,
        previousListener: TUILoginListener?,
    ): () -> Unit = {
        if (wasListenerAdded) {
            previousListener?.let { listener -> TUILogin.removeLoginListener(listener) }
        }
    }

    /** Applies network availability changes only while [generation] is still the active session. */
    private fun networkAvailabilityCallback(generation: Long): (Boolean) -> Unit = { available ->
        sessionScope.launch {
            // Late network events after logout or a new login are dropped; loginResult is null
            // once clearSessionState has run.
            if (generation == sessionGeneration.current() && loginResult != null) {
                _communicationNetworkAvailable.value = available
                loginSessionManager.onNetworkAvailabilityChanged(available)
            }
        }
    }

    private fun createLoginListener(expectedGeneration: Long): TUILoginListener =
        object : TUILoginListener() {
            // A callback counts only if this object is still the registered listener and the
            // session generation has not moved on, so listeners left over from an earlier login
            // are ignored.
            private fun isCurrent(): Boolean =
                loginListener === this && sessionGeneration.current() == expectedGeneration

            override fun onConnectFailed(code: Int, error: String?) {
                super.onConnectFailed(code, error)
                if (isCurrent()) {
                    sessionScope.launch {
                        // Checked again inside the coroutine because a logout or new login can
                        // change the generation between the callback and the coroutine running.
                        if (isCurrent()) {
                            loginSessionManager.onConnectionLost()
                        }
                    }
                    // An expired signature is handled by refreshing it and returning early, so it
                    // is never reported as a connection failure.
                    if (isUserSigExpiredError(code)) {
                        refreshUserSig()
                        return
                    }
                    if (isTencentSdkLoggedIn) {
                        reportTencentFailure("Tencent services connection failed", code, error)
                    }
                }
            }

            override fun onConnectSuccess() {
                super.onConnectSuccess()
                sessionScope.launch {
                    if (isCurrent()) {
                        loginSessionManager.onConnected()
                    }
                }
            }

            override fun onConnecting() {
                super.onConnecting()
                sessionScope.launch {
                    if (isCurrent()) {
                        loginSessionManager.onConnectionLost()
                    }
                }
            }

            override fun onKickedOffline() {
                super.onKickedOffline()
                if (!isCurrent()) return
                logoutIfSessionUnchanged(LoginFailureReason.KICKED_OFFLINE, expectedGeneration)
            }

            override fun onUserSigExpired() {
                super.onUserSigExpired()
                if (!isCurrent()) return
                refreshUserSig()
            }
        }

}
