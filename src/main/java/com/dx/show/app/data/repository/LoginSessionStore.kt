/*
 * Keeps the app's login session: the current login result in a state flow, a generation counter
 * that marks async work as stale, and flags for the Tencent IM SDK login and listeners. Work that
 * starts under one generation checks the counter again before it applies its result. SDK login
 * runs under a mutex, checks the generation first, and bumps it when the account changes. Logout
 * unregisters push, waits for the SDK logout callback, then removes listeners. A collector
 * combines the login result with an open id to load a play-earn entry URL, and publishes it only
 * if the session still matches.
 */
package com.dx.show.app.data.repository

import android.content.Context
import app.init.ApplicationHolder
import app.logging.CrashLogger
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.imLoginUserId
import com.google.gson.reflect.TypeToken
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import push.PushRegistry

internal object LoginSessionStore {
    private val loginResultFlow = MutableStateFlow<LoginResult?>(null)
    /**
     * Bumped by invalidateSession and by an account change in tencentSdkLoginSync. Callers capture
     * a value and compare it later, so results from an older session are dropped.
     */
    private val sessionGeneration = AtomicLong(0)
    /**
     * Serializes SDK logins, so one call's generation check and account-change bump cannot
     * interleave with another's.
     */
    private val tencentLoginMutex = Mutex()
    private val playEarnEntryMutableFlow = MutableStateFlow<String?>(null)
    private val loginStateMutableFlow = MutableStateFlow(LoginState.IDLE)
    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var tencentSdkLoggedIn = false

    @Volatile
    private var tencentAdvancedListenersInstalled = false

    private val logoutInProgress = AtomicBoolean(false)

    private val refreshInProgress = AtomicBoolean(false)

    /**
     * Exposed through refreshWaiterList; this object only holds the list and never completes its
     * entries.
     */
    private val refreshWaiters = CopyOnWriteArrayList<CompletableDeferred<Boolean>>()

    internal val loginResultTypeToken = object : TypeToken<LoginResult>() {}

    /**
     * Reads AuthSessionManager, not loginResultFlow; storeLoginResult writes both, so every
     * comparison against "current" below uses the saved value.
     */
    val loginResult: LoginResult?
        get() = AuthSessionManager.loginResult

    val loginResultFlowValue: StateFlow<LoginResult?> = loginResultFlow.asStateFlow()

    val currentLoginResultFlow: Flow<LoginResult?> = loginResultFlow

    val currentGeneration: Long
        get() = sessionGeneration.get()

    /**
     * Emits only when loginResultFlow emits. For example, if invalidateSession moves the counter
     * from 3 to 4, nothing is emitted until the next login result value arrives.
     */
    val generationFlow: Flow<Long> =
        loginResultFlow
            .map { currentGeneration }
            .distinctUntilChanged()

    val loginState: StateFlow<LoginState> = loginStateMutableFlow.asStateFlow()

    val playEarnEntryUrl: Flow<String?> = playEarnEntryMutableFlow.asStateFlow()

    fun isTencentSdkLoggedIn(): Boolean = tencentSdkLoggedIn

    fun setTencentSdkLoggedIn(value: Boolean) {
        tencentSdkLoggedIn = value
    }

    fun isTencentAdvancedListenersInstalled(): Boolean = tencentAdvancedListenersInstalled

    fun setTencentAdvancedListenersInstalled(value: Boolean) {
        tencentAdvancedListenersInstalled = value
    }

    fun setAppContext(context: Context?) {
        appContext = context
    }

    /**
     * Returns the new value; any work still holding the old value fails runIfGenerationMatches.
     */
    fun invalidateSession(): Long = sessionGeneration.incrementAndGet()

    // Runs the block only while the session generation is still the expected one.
    fun runIfGenerationMatches(
        generation: Long,
        block: () -> Unit
    ) {
        if (sessionGeneration.get() == generation) {
            block()
        }
    }

    internal val logoutInProgressFlag: AtomicBoolean get() = logoutInProgress
    internal val refreshInProgressFlag: AtomicBoolean get() = refreshInProgress
    internal val refreshWaiterList: CopyOnWriteArrayList<CompletableDeferred<Boolean>> get() = refreshWaiters

    fun resetTokenState() {
        loginStateMutableFlow.value = LoginState.IDLE
    }

    internal fun callSaveLoginResult(result: LoginResult?) {
        // Falls back to the application; with no context, or a null result, nothing is saved.
        val context = appContext ?: ApplicationHolder.getApplication()
        if (context == null) {
            return
        }
        result?.let { AuthSessionManager.saveLoginResult(it) }
    }

    private fun storeLoginResult(result: LoginResult) {
        // The flow is set before saving, so collectors see the new result even when the save is
        // skipped.
        loginResultFlow.value = result
        callSaveLoginResult(result)
    }

    internal suspend fun logoutFromCurrentSession(preserveMessageListeners: Boolean) {
        // Cleared first, so the flag reads false even if the steps below fail.
        setTencentSdkLoggedIn(false)
        try {
            try {
                val context = appContext ?: ApplicationHolder.getApplication()
                PushRegistry.onUserLoggedOut(context)
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Exception) {
                CrashLogger.error(TAG, "Unregister account push invocation failed", throwable)
            }
            // Suspends until the SDK callback; success and error both resume with Unit, so an SDK
            // logout error does not fail this call.
            suspendCancellableCoroutine<Unit> { continuation ->
                try {
                    TUILogin.logout(object : TUICallback() {
                        override fun onSuccess() {
                            // Only resume while active: the coroutine may already be cancelled,
                            // and a continuation resumes once.
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            }
                        }

                        override fun onError(errorCode: Int, errorMessage: String?) {
                            AuthSessionManager.logRedactedFailure("Tencent services logout failed", errorCode, errorMessage)
                            if (continuation.isActive) {
                                continuation.resume(Unit)
                            }
                        }
                    })
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) {
                        throw throwable
                    }
                    CrashLogger.error(TAG, "Tencent services logout invocation failed", throwable)
                    if (continuation.isActive) {
                        continuation.resume(Unit)
                    }
                    // Errors that are not Exceptions are rethrown after the continuation is
                    // released.
                    if (throwable !is Exception) {
                        throw throwable
                    }
                }
            }
        } finally {
            // Runs on every exit path, including cancellation and a thrown Error.
            AuthSessionManager.removeTencentListeners(preserveMessageListeners)
        }
    }

    internal suspend fun sessionFlowCollector(
        openIdFlow: Flow<String>,
        loadEntry: suspend (String) -> String?
    ) {
        // Yields null when logged out; distinctUntilChanged skips reloads when the same
        // generation, user, authorization and open id recombine.
        val sessionFlow =
            combine(currentLoginResultFlow, openIdFlow) { loginResult, wechatOpenId ->
                loginResult ?: return@combine null
                AuthSessionManager.PlayEarnSession(
                    generation = currentGeneration,
                    userId = loginResult.userId,
                    authorization = AuthSessionManager.buildAuthorization(loginResult),
                    openId = wechatOpenId
                )
            }.distinctUntilChanged()
        // collectLatest cancels a running loadEntry once a newer session value arrives.
        sessionFlow.collectLatest { session ->
            if (session == null) {
                playEarnEntryMutableFlow.value = null
                return@collectLatest
            }
            val wechatOpenId = session.openId
            // Without an open id, the entry is cleared and nothing is loaded.
            if (wechatOpenId.isNullOrBlank()) {
                playEarnEntryMutableFlow.value = null
                return@collectLatest
            }
            val entryUrl = loadEntry(session.authorization)
            // If this collection was superseded while loadEntry ran, cancellation is thrown here
            // and nothing is published.
            currentCoroutineContext().ensureActive()
            // Publishes only if the generation is unchanged and the stored result still has the
            // same user and authorization; otherwise the previous entry value stays.
            runIfGenerationMatches(session.generation) {
                val currentLoginResult = loginResult
                if (currentLoginResult != null &&
                    currentLoginResult.userId == session.userId &&
                    AuthSessionManager.buildAuthorization(currentLoginResult) == session.authorization
                ) {
                    playEarnEntryMutableFlow.value = entryUrl
                }
            }
        }
    }

    internal suspend fun tencentSdkLoginSync(
        expectedGeneration: Long,
        restoreCachedSession: Boolean,
        loginResult: LoginResult,
        forceRelogin: Boolean,
        context: Context?,
    ): TencentSdkLoginResult {
        return tencentLoginMutex.withLock {
            // A stale generation returns the session-changed error without calling the SDK.
            val requestGeneration = if (sessionGeneration.get() == expectedGeneration) {
                expectedGeneration
            } else {
                return@withLock AuthSessionManager.sessionChangedLoginError()
            }
            // A restored session logs in with the currently stored login result.
            val requestLoginResult = if (restoreCachedSession) {
                // A restore with no stored result is treated as a changed session.
                this@LoginSessionStore.loginResult ?: return@withLock AuthSessionManager.sessionChangedLoginError()
            } else {
                loginResult
            }
            val currentImUserId = this@LoginSessionStore.loginResult?.imLoginUserId()
            // True only when a stored IM id exists and the request differs in IM id or user id.
            // Stored "a" against requested "b" gives true: the generation is bumped and relogin is
            // forced. A first login with nothing stored gives false.
            val accountChanged = currentImUserId != null && (
                requestLoginResult.imLoginUserId() != currentImUserId ||
                    this@LoginSessionStore.loginResult?.userId != requestLoginResult.userId
                )
            val loginGeneration = if (accountChanged) {
                sessionGeneration.incrementAndGet()
            } else {
                requestGeneration
            }
            val invocationJob = currentCoroutineContext()[Job]
            // Runs under NonCancellable, so cancelling the caller does not cancel
            // loginTencentSession; the mutex is held until it returns.
            withContext(NonCancellable) {
                AuthSessionManager.loginTencentSession(
                    context ?: ApplicationHolder.getApplication(),
                    requestLoginResult,
                    forceRelogin || accountChanged,
                    loginGeneration,
                    restoreCachedSession
                )
            }
        }
    }

    /**
     * Turns the SDK callback into a result for a suspended login. An error becomes LoginError with
     * an empty message when none is given, plus a flag for a user-sig expiry code.
     */
    internal fun tencentLoginCallback(
        continuation: CancellableContinuation<TencentSdkLoginResult>
    ): TUICallback =
        object : TUICallback() {
            override fun onError(errorCode: Int, errorMessage: String?) {
                AuthSessionManager.logRedactedFailure("Tencent services login failed", errorCode, errorMessage)
                // A cancelled continuation is left alone, but the failure is still logged.
                if (!continuation.isActive) {
                    return
                }
                continuation.resume(
                    TencentSdkLoginResult.LoginError(errorCode, errorMessage ?: "", AuthSessionManager.isUserSigExpiredCode(errorCode))
                )
            }

            override fun onSuccess() {
                if (continuation.isActive) {
                    continuation.resume(TencentSdkLoginResult.LoginSuccess)
                }
            }
        }

    // Applies a refreshed profile only if the same user is still logged in.
    internal fun refreshedProfileUpdate(
        loginResult: LoginResult,
        profile: LoginPortraitProfile,
        refreshedLoginResult: Ref.ObjectRef<LoginResult>
    ): () -> Unit = {
        val currentLoginResult = this@LoginSessionStore.loginResult
        if (currentLoginResult != null && currentLoginResult.userId == loginResult.userId) {
            // When the same user is still stored, the ref always gets the merged result, but it is
            // stored only if the merge changed something.
            val updatedLoginResult = currentLoginResult.mergeProfile(profile)
            refreshedLoginResult.element = updatedLoginResult
            if (updatedLoginResult != currentLoginResult) {
                storeLoginResult(updatedLoginResult)
            }
        }
    }

    /**
     * Logs from this object use the AuthSessionManager tag.
     */
    private const val TAG = "AuthSessionManager"

}
