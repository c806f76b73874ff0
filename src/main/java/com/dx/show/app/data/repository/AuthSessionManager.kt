/*
 * Keeps the signed-in account's login result in a StateFlow backed by a JSON cache, and keeps the
 * TUILogin IM session, crash-upload credentials, network-driven communication recovery and
 * play/earn entry URL in step with it. Most asynchronous paths read sessionGeneration first and
 * check it again before they commit, so work started under a session that has since ended is
 * dropped or fails with IllegalStateException. Token refresh runs under refreshTokenLock and
 * sessionRefreshMutex. It fetches a new payload, logs into the IM SDK again, merges the profile
 * and then saves the result. Failures that isForceLogoutException accepts lead to forceLogout,
 * which clears all state through logoutOnMain on the main dispatcher and opens the login screen.
 * IM login and IM teardown share tencentLoginMutex, so they never interleave.
 */
package com.dx.show.app.data.repository

import android.content.Context
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.LoginResult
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
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withLock
import app.logging.CrashLogger
import androidx.annotation.MainThread
import ads.sdk.TrustAdsIdentity
import com.dx.show.app.data.model.SessionEventType
import com.dx.show.app.data.model.entities.hasValidSessionFields
import com.dx.show.app.data.model.entities.imLoginUserId
import com.dx.show.app.data.model.entities.normalized
import app.error.BusinessException
import app.error.AppException
import app.init.ApplicationHolder
import app.logging.GsonUtils
import app.network.NetworkMonitor
import com.google.gson.reflect.TypeToken
import com.tencent.qcloud.tuicore.interfaces.TUICallback
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import rxhttp.wrapper.exception.HttpStatusCodeException

/**
 * Owns the application session: login result, TUICore connection state,
 * communication recovery and cached session data.
 */
object AuthSessionManager {
    /** The current login result, or null when nobody is signed in. */
    @get:JvmName("loginResultValue")
    val loginResult: LoginResult? get() = loginResultFlow.value

    // 登录态唯一入口。
    data class PlayEarnSession(
        val generation: Long,
        val userId: String,
        val authorization: String,
        val openId: String?
    )

    private const val TAG = "AuthSessionManager"
    /**
     * The two user-signature expiry codes that isUserSigExpiredCode accepts from a TUILogin
     * failure.
     */
    private const val ERR_USER_SIG_EXPIRED = 6206
    private const val ERR_SVR_ACCOUNT_USERSIG_EXPIRED = 70001
    /**
     * Sanitized SDK messages are cut to this many characters before logRedactedFailure writes
     * them.
     */
    private const val MAX_SDK_MESSAGE_LENGTH = 256
    private const val REDACTED = "<redacted>"
    /**
     * Holds only an application context, taken from whatever context callers pass. Recovery login
     * and forceLogout use it, and fall back to ApplicationHolder when it is null.
     */
    private var appContext: Context? = null
    private var communicationNetworkMonitor: NetworkMonitor? = null
    /**
     * Local flag that isTencentSdkSessionActive combines with TUILogin's own state. It is set when
     * the SDK login succeeds or an existing matching login is reused, and cleared on a forced
     * re-login and on reset.
     */
    private var isTencentSdkLoggedIn = false
    private var loginListener: TUILoginListener? = null
    /**
     * Guards against registering a second TUILogin listener; only removeTencentListeners sets it
     * back to false.
     */
    private var loginListenerAdded = false
    private var playEarnEntryJob: Job? = null
    internal var userSigRefreshJob: Job? = null
    /**
     * Matches scheme URLs and absolute paths under storage, sdcard, data or mnt up to the next
     * whitespace, so SDK error text can be logged without them.
     */
    private val sdkUrlPattern =
        Regex("""(?i)\b(?:https?|rtmp|rtsp|file)://\S+|/(?:storage|sdcard|data|mnt)/\S+""")
    /**
     * Matches key/value pairs such as userId=123 or "token": "abc", including the key, the
     * optional quotes and the value up to a delimiter. The whole pair is replaced.
     */
    private val sdkSensitiveFieldPattern = Regex(
        """(?i)["']?\b(?:(?:user|account|device|session|message|content|media|""" +
            """video|asset|file|stream|vod|play|room|group|call|order|access|""" +
            """refresh|url)[_-]?(?:id|key|url|token|auth|sig)?|uid|sid|mid|vid)["']?""" +
            """\s*[:=]\s*["']?[^"',;}\]&\s]+"""
    )
    /**
     * SupervisorJob keeps one failed launch from cancelling the other session jobs. The handler
     * logs uncaught failures instead of crashing, and Main.immediate runs launched work at once
     * when the caller is already on the main thread.
     */
    private val sessionScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate +
            CoroutineExceptionHandler { _, throwable ->
                CrashLogger.error(TAG, "Account session operation failed", throwable)
            })
    /**
     * Session epoch. Logout and invalid saves advance it, and asynchronous work captures it to
     * detect that the session it started under has ended.
     */
    internal val sessionGeneration = GuardedCounter()
    /**
     * Serializes IM login and IM logout on the main dispatcher, so a teardown never runs in the
     * middle of a login.
     */
    private val tencentLoginMutex = Mutex()
    internal val sessionRefreshMutex = Mutex()
    /**
     * Monitor for the blocking refreshSession and refreshWebSession paths. The suspending paths
     * take sessionRefreshMutex inside it.
     */
    private val refreshTokenLock = Any()
    /**
     * Allows one forceLogout per session. saveLoginResult and logoutOnMain reset it.
     */
    private val forceLogoutStarted = AtomicBoolean(false)
    internal val userSigRefreshStarted = AtomicBoolean(false)
    /**
     * Seeded from the cache when the object first initializes, so a previous valid login is
     * available before any network call.
     */
    private val _loginResultFlow = MutableStateFlow(loadCachedLoginResult())
    val loginResultFlow: StateFlow<LoginResult?> = _loginResultFlow.asStateFlow()
    private val _playEarnEntryUrl = MutableStateFlow<String?>(null)
    val playEarnEntryUrlFlow: StateFlow<String?> = _playEarnEntryUrl.asStateFlow()
    val communicationNetworkAvailable = MutableStateFlow(false)
    /**
     * Recovery treats a generation as current only while it matches sessionGeneration and someone
     * is logged in. It restores the IM session through restoreTencentSession and forces a logout
     * when the session is invalid. Lazy, so nothing is built until recovery or its state is first
     * used.
     */
    private val communicationRecovery: LoginSessionManager by lazy {
        LoginSessionManager(
            scope = sessionScope,
            isCurrentSession = { generation -> generation == sessionGeneration.value && getLoginResult() != null },
            isLoggedIn = { isTencentSdkSessionActive() },
            login = { appContext?.let { context -> restoreTencentSession(context) } },
            onInvalidSession = { forceLogout(DisconnectReason.SESSION_INVALID) },
            reportState = { message -> CrashLogger.warn("CommunicationRecovery", message) },
        )
    }
    /**
     * These codes are matched against AppException.errorCode (parsed as Int) and against the
     * HTTP status code.
     */
    private val FORCE_LOGOUT_AUTH_ERROR_CODES = setOf(401, 414, 415, 1016)

    /**
     * The loginResult property renames its JVM getter because it would otherwise clash with this
     * function's JVM signature.
     */
    fun getLoginResult(): LoginResult? = loginResultFlow.value

    val communicationRecoveryState: StateFlow<CommunicationSessionState>
        get() = communicationRecovery.state

    /**
     * Mirrors the current token into the crash-upload store, or clears that store when nobody is
     * logged in.
     */
    fun syncTokenState() {
        val current = getLoginResult() ?: run {
            CrashUploadAuthStore.clearSession()
            return
        }
        CrashUploadAuthStore.saveSession(
            tokenType = current.tokenType,
            accessToken = current.accessToken,
            deviceId = TrustAdsIdentity.getCachedZxId(),
            userId = current.userId
        )
    }

    /**
     * Normalizes the result first. An invalid result is not cached; instead it advances the
     * generation, which also nulls the in-memory login, so stale work from the old session stops.
     */
    internal fun saveLoginResult(loginResult: LoginResult) {
        val validResult = loginResult.normalized()
        if (!validResult.hasValidSessionFields()) {
            CrashLogger.error("Invalid login result, clear local login state")
            advanceSessionGeneration()
            return
        }
        // The cache is written before the flow is updated, so collectors that see the new value
        // can rely on the cache already holding it.
        CacheConfig.loginResultJson = GsonUtils.getGson().toJson(validResult)
        _loginResultFlow.value = validResult
        CrashUploadAuthStore.saveSession(
            tokenType = validResult.tokenType,
            accessToken = validResult.accessToken,
            deviceId = TrustAdsIdentity.getCachedZxId(),
            userId = validResult.userId
        )
        // Re-arms forceLogout for the session just saved.
        forceLogoutStarted.set(false)
    }

    /**
     * Returns null for a blank cache or for JSON that cannot be parsed. A parsed but invalid
     * result also wipes both cached JSON entries and the crash-upload session, so the bad data is
     * not loaded again on the next start.
     */
    private fun loadCachedLoginResult(): LoginResult? {
        val loginResultJson = CacheConfig.loginResultJson
        if (loginResultJson.isBlank()) return null
        val loginResult = try {
            GsonUtils.getGson().fromJson<LoginResult>(loginResultJson, object : TypeToken<LoginResult>() {}.type)
        } catch (e: Exception) {
            null
        }?.normalized() ?: return null
        if (loginResult.hasValidSessionFields()) {
            return loginResult
        }
        CrashLogger.error("Cached login result is invalid, clear local login state")
        CacheConfig.loginResultJson = ""
        CacheConfig.authLoginRequestJson = ""
        CrashUploadAuthStore.clearSession()
        return null
    }

    /**
     * BusinessException is always rethrown. Other failures rethrow only when allowCachedOnFailure
     * is false; otherwise the current cached login is returned.
     */
    suspend fun refreshCurrentUserProfile(allowCachedOnFailure: Boolean = true): LoginResult? {
        val expectedGeneration = sessionGeneration.value
        val current = getLoginResult() ?: return null
        val userInfo = try {
            AuthRepository.fetchUserInfo(current.tokenType, current.accessToken)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e is BusinessException || !allowCachedOnFailure) {
                throw e
            }
            CrashLogger.error(TAG, "Current user profile refresh failed", e)
            return getLoginResult()
        }
        // The element starts null and is returned unchanged when runIfGenerationMatches skips the
        // committer because the session changed during the fetch.
        val refreshed = Ref.ObjectRef<LoginResult>()
        runIfGenerationMatches(expectedGeneration, LoginResultCommitter(current.mergeProfile(userInfo), refreshed))
        return refreshed.element
    }

    /**
     * Trims the target and returns false for blank input. Then it compares the target against the
     * first non-blank candidate among the four stored ids that matches.
     */
    fun isCurrentUser(userId: String): Boolean {
        val target = userId.trim().takeIf(String::isNotBlank) ?: return false
        val current = getLoginResult() ?: return false
        return sequenceOf(
            current.userId,
            current.userInfo.id,
            current.sub,
            current.imUserId
        )
            .map(String?::orEmpty)
            .filter(String::isNotBlank)
            .any { candidate -> isSameUserId(candidate, target) }
    }

    // Numeric ids are compared by value so that leading zeros do not matter
    private fun isSameUserId(first: String, second: String): Boolean {
        // Example: "007" and "7" both parse to 7 and match. "a7" against "7" falls back to string
        // equality and does not match.
        val firstId = first.toLongOrNull()
        val secondId = second.toLongOrNull()
        if (firstId != null && secondId != null) {
            return firstId == secondId
        }
        return first == second
    }

    /**
     * Throws IllegalStateException when there is no login or the trimmed user id is blank.
     */
    fun requireUserId(): String =
        getLoginResult()?.userId?.trim().orEmpty().takeIf { it.isNotBlank() }
            ?: error("登录异常，请重新登录")

    fun currentAuthorization(): String? {
        val current = getLoginResult() ?: return null
        return buildAuthorization(current)
    }

    fun currentAuthorizationHeader(): String? =
        currentAuthorization()

    fun currentGeneration(): Long = sessionGeneration.value

    fun currentLoginResult(): LoginResult? = getLoginResult()

    suspend fun logoutWithReason(reason: DisconnectReason) = logout(reason)

    /**
     * Returns the current generation only when the given header equals the header built from the
     * current login; otherwise it returns null. The check runs through compareAndRun with the
     * generation read just before.
     */
    fun findGenerationForAuthorization(authorization: String?): Long? {
        val currentGeneration = sessionGeneration.value
        var matchedGeneration: Long? = null
        sessionGeneration.compareAndRun(currentGeneration) {
            getLoginResult()
                ?.takeIf { buildAuthorization(it) == authorization }
                ?.let { matchedGeneration = currentGeneration }
        }
        return matchedGeneration
    }

    /**
     * Passes restoreCachedSession, so an already active matching IM session is reused instead of
     * logging in again.
     */
    suspend fun restoreTencentSession(context: Context): TencentSdkLoginResult? {
        val expectedGeneration = sessionGeneration.value
        val current = getLoginResult() ?: return null
        return loginTencentSession(
            context,
            current,
            expectedGeneration = expectedGeneration,
            restoreCachedSession = true
        )
    }

    /**
     * Does nothing without a login. The network callback keeps the generation of the session that
     * created the monitor and ignores changes after that session ends. logoutOnMain drops the
     * monitor, so the next session builds its own.
     */
    fun startCommunicationRecovery(context: Context) {
        if (getLoginResult() == null) {
            return
        }
        appContext = context.applicationContext
        val expectedGeneration = sessionGeneration.value
        communicationRecovery.onSessionChanged(expectedGeneration)
        if (communicationNetworkMonitor == null) {
            communicationNetworkMonitor = NetworkMonitor(context) { available ->
                if (sessionGeneration.value == expectedGeneration) {
                    communicationNetworkAvailable.value = available
                    communicationRecovery.setOnline(available)
                }
            }
        }
        communicationNetworkMonitor?.startObserving()
    }

    /**
     * Forces a logout only if the failed header still matches the current login within the same
     * generation. A request that failed with an already refreshed token therefore cannot log the
     * user out.
     */
    fun reportAuthorizationFailure(expectedGeneration: Long, failedAuthorization: String?) {
        forceLogout(DisconnectReason.SESSION_INVALID, expectedGeneration, failedAuthorization)
    }

    /**
     * The token is captured before launching, and the event is skipped if the session has ended by
     * the time the coroutine runs.
     */
    fun reportSessionEvent(type: SessionEventType) {
        val expectedGeneration = sessionGeneration.value
        val current = getLoginResult() ?: return
        sessionScope.launch {
            if (sessionGeneration.value != expectedGeneration) {
                return@launch
            }
            AuthRepository.reportSessionEvent(current.tokenType, current.accessToken, type)
        }
    }

    /**
     * Blocking refresh for callers that are not coroutines. When staleAuthorization is non-blank
     * and differs from the current header, another caller has already refreshed, so the current
     * login is returned without a network call. A generation mismatch or no login returns null.
     */
    fun refreshSession(
        staleAuthorization: String?,
        expectedGeneration: Long
    ): LoginResult? {
        var result: LoginResult? = null
        var shouldLogout = false
        synchronized(refreshTokenLock) {
            if (sessionGeneration.value == expectedGeneration) {
                val current = getLoginResult()
                if (current != null) {
                    val currentAuthorization = buildAuthorization(current)
                    if (!staleAuthorization.isNullOrBlank() &&
                        staleAuthorization != currentAuthorization
                    ) {
                        result = current
                    } else {
                        // runBlocking waits inside refreshTokenLock, so concurrent blocking
                        // callers queue up here and then take the early-return branch above.
                        val refreshResult = runCatching {
                            runBlocking(block = LockedSessionRefresh(current, expectedGeneration))
                        }
                        refreshResult.exceptionOrNull()?.let { error ->
                            if (error is CancellationException) {
                                throw error
                            }
                            // Business errors go to the caller unchanged. Other errors are logged
                            // and turned into a null result, and the logout decision is deferred
                            // until the lock is released.
                            if (error is BusinessException) {
                                throw error
                            }
                            CrashLogger.error(TAG, "Login session refresh failed", error)
                            shouldLogout = isForceLogoutException(error)
                        }
                        result = refreshResult.getOrNull()
                    }
                }
            }
        }
        // forceLogout runs outside the lock and only for failures that isForceLogoutException
        // accepts. Passing staleAuthorization keeps a refresh that already succeeded elsewhere
        // from being undone.
        if (result == null && shouldLogout) {
            forceLogout(
                DisconnectReason.SESSION_INVALID,
                expectedGeneration = expectedGeneration,
                expectedAuthorization = staleAuthorization
            )
        }
        return result
    }

    /**
     * Always refreshes using the current header as the stale one. Any non-cancellation failure is
     * only logged and gives null; unlike refreshSession, it never forces a logout.
     */
    fun refreshWebSession(): LoginResult? {
        val targetGeneration = sessionGeneration.value
        var refreshed: LoginResult? = null
        synchronized(refreshTokenLock) {
            if (sessionGeneration.value == targetGeneration) {
                val current = getLoginResult()
                if (current != null) {
                    try {
                        refreshed = runBlocking {
                            sessionRefreshMutex.withLock {
                                refreshAuthorizationSession(
                                    staleAuthorization = buildAuthorization(current),
                                    expectedGeneration = targetGeneration
                                )
                            }
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        CrashLogger.error(TAG, "Web login session refresh failed", e)
                    }
                }
            }
        }
        return refreshed
    }

    /**
     * staleUserSig works like staleAuthorization in refreshSession: when the stored user signature
     * already differs from it, the current login is returned without refreshing.
     */
    suspend fun refreshUserSigSession(staleUserSig: String?): LoginResult {
        val expectedGeneration = sessionGeneration.value
        return sessionRefreshMutex.withLock {
            ensureGenerationStillActive(expectedGeneration)
            val current = getLoginResult()
                ?: throw IllegalStateException("登录状态已失效")
            if (!staleUserSig.isNullOrBlank() && current.userSig != staleUserSig) {
                return@withLock current
            }
            refreshAuthorizationSession(
                staleAuthorization = buildAuthorization(current),
                expectedGeneration = expectedGeneration
            )
        }
    }

    /**
     * Callers must hold sessionRefreshMutex. Order: check the generation, skip if the header has
     * changed, fetch the new token on IO, check the generation again, log into the IM SDK again
     * with the new payload, merge the profile, then commit only within the same generation.
     */
    internal suspend fun refreshAuthorizationSession(
        staleAuthorization: String,
        expectedGeneration: Long
    ): LoginResult {
        ensureGenerationStillActive(expectedGeneration)
        val latest = getLoginResult()
            ?: throw IllegalStateException("登录状态已失效")
        if (staleAuthorization != buildAuthorization(latest)) {
            return latest
        }
        // Between this fetch and the next check a logout may have advanced the generation; the
        // check then throws and the new payload is discarded.
        val refreshedPayload = withContext(Dispatchers.IO, RefreshTokenCall(latest))
        ensureGenerationStillActive(expectedGeneration)
        when (val imLoginResult = loginTencentSession(
            context = appContext ?: ApplicationHolder.getApplication(),
            loginResult = refreshedPayload,
            forceRelogin = true,
            expectedGeneration = expectedGeneration
        )) {
            TencentSdkLoginResult.LoginSuccess -> Unit
            is TencentSdkLoginResult.LoginError -> {
                val message = imLoginResult.desc
                    .ifBlank { "通信服务登录失败：${imLoginResult.code}" }
                // Network failures become IOException, which isForceLogoutException rejects. Other
                // IM failures become IllegalStateException, which it accepts, so they can end in a
                // forced logout.
                val exception = if (imLoginResult.isNetworkFailure()) {
                    IOException(message)
                } else {
                    IllegalStateException(message)
                }
                CrashLogger.error(TAG, "Refreshed Tencent session login failed", exception)
                throw exception
            }
        }
        val finalizedPayload = refreshUserProfile(refreshedPayload)
        var committed: LoginResult? = null
        runIfGenerationMatches(expectedGeneration) {
            saveLoginResult(finalizedPayload)
            committed = getLoginResult()
        }
        ensureGenerationStillActive(expectedGeneration)
        // A null here means the commit was skipped because the session ended while the profile was
        // being fetched.
        return committed ?: failSessionChanged()
    }

    /**
     * Falls back to the unmerged payload on any failure except cancellation and BusinessException,
     * so a failed profile fetch does not lose a freshly refreshed token.
     */
    private suspend fun refreshUserProfile(current: LoginResult): LoginResult {
        return try {
            val userInfo = AuthRepository.fetchUserInfo(
                tokenType = current.tokenType,
                accessToken = current.accessToken
            )
            current.mergeProfile(userInfo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e is BusinessException) {
                throw e
            }
            CrashLogger.error(TAG, "Current user profile refresh failed", e)
            current
        }
    }

    /**
     * Example: tokenType "Bearer" with accessToken "abc" gives "Bearer abc". Equality of this
     * string is how stale-token checks throughout the object decide whether a refresh already
     * happened.
     */
    internal fun buildAuthorization(current: LoginResult): String =
        "${current.tokenType} ${current.accessToken}"

    /**
     * The compareAndSet lets only one user-signature refresh start at a time. The job is created
     * LAZY so that userSigRefreshJob holds it before it runs, which lets logoutOnMain cancel it.
     */
    private fun refreshUserSig() {
        val current = getLoginResult() ?: return
        val expectedGeneration = sessionGeneration.value
        if (!userSigRefreshStarted.compareAndSet(false, true)) {
            return
        }
        val staleUserSig = current.userSig
        userSigRefreshJob = sessionScope.launch(
            start = CoroutineStart.LAZY,
            block = UserSigRefreshJob(expectedGeneration, staleUserSig)
        )
        userSigRefreshJob?.start()
    }

    /**
     * Rejects invalid payloads without touching the SDK. Without a session this is a fresh login
     * and the payload is saved only after the SDK reports success. Refresh and restore calls need
     * an existing session.
     */
    suspend fun loginTencentSession(
        context: Context,
        loginResult: LoginResult,
        forceRelogin: Boolean = false,
        expectedGeneration: Long = sessionGeneration.value,
        restoreCachedSession: Boolean = false
    ): TencentSdkLoginResult {
        appContext = context.applicationContext
        if (loginResult.normalized().hasValidSessionFields().not()) {
            CrashLogger.warn(TAG, "Tencent login skipped: invalid login result")
            return TencentSdkLoginResult.LoginError(-1, "登录状态异常，请重新登录", false)
        }
        return withContext(Dispatchers.Main.immediate) {
            tencentLoginMutex.withLock {
                // With no session yet this is a fresh login, committed once the SDK login succeeds.
                val freshLogin = getLoginResult() == null
                // && binds tighter than ||: the call fails when the generation moved, or when a
                // fresh login is also a forced re-login or a restore.
                if (sessionGeneration.value != expectedGeneration || freshLogin && (forceRelogin || restoreCachedSession)) {
                    return@withLock sessionChangedLoginError()
                }
                if (restoreCachedSession && isTencentSdkSessionActive()) {
                    return@withLock TencentSdkLoginResult.LoginSuccess
                }
                if (forceRelogin) {
                    isTencentSdkLoggedIn = false
                }
                // Reuses the existing SDK login only when the SDK is logged in as this payload's
                // IM user and no forced re-login was asked for; only the listener is re-added
                // then.
                val result = if (forceRelogin || !TUILogin.isUserLogined() || TUILogin.getLoginUser() != loginResult.imLoginUserId()) {
                    loginTencentServices(context, loginResult, expectedGeneration)
                } else {
                    isTencentSdkLoggedIn = true
                    addTencentLoginListener(expectedGeneration)
                    TencentSdkLoginResult.LoginSuccess
                }
                if (freshLogin && result == TencentSdkLoginResult.LoginSuccess) saveLoginResult(loginResult)
                result
            }
        }
    }

    internal fun sessionChangedLoginError(): TencentSdkLoginResult.LoginError =
        TencentSdkLoginResult.LoginError(-1, "登录会话已变更，请重新登录", false)

    /**
     * True only when this object, TUILogin and the stored IM user id all agree. With no login or
     * no IM user id it is false.
     */
    fun isTencentSdkSessionActive(): Boolean {
        val current = getLoginResult() ?: return false
        val expectedId = current.imLoginUserId() ?: return false
        return isTencentSdkLoggedIn &&
            TUILogin.isUserLogined() &&
            TUILogin.getLoginUser() == expectedId
    }

    /**
     * Bridges the callback-based TUILogin.login into a suspend call. The isActive checks keep a
     * late callback from resuming a cancelled or already resumed continuation.
     */
    private suspend fun loginTencentServices(
        context: Context,
        loginResult: LoginResult,
        expectedGeneration: Long
    ): TencentSdkLoginResult =
        suspendCancellableCoroutine { continuation ->
            appContext = context.applicationContext
            try {
                addTencentLoginListener(expectedGeneration)
                TUILogin.login(
                    context.applicationContext,
                    // SDKAppID placeholder
                    0,
                    loginResult.imLoginUserId(),
                    loginResult.userSig,
                    object : TUICallback() {
                        override fun onSuccess() {
                            isTencentSdkLoggedIn = true
                            TencentSdkInitializer.registerListeners()
                            if (continuation.isActive) {
                                continuation.resume(TencentSdkLoginResult.LoginSuccess)
                            }
                        }

                        override fun onError(errorCode: Int, errorMessage: String?) {
                            logRedactedFailure("Tencent login failed", errorCode, errorMessage)
                            // An expired user signature starts a background refresh, but this
                            // attempt still reports its error.
                            if (isUserSigExpiredCode(errorCode)) {
                                refreshUserSig()
                            }
                            if (continuation.isActive) {
                                continuation.resume(
                                    TencentSdkLoginResult.LoginError(errorCode, errorMessage.orEmpty(), false)
                                )
                            }
                        }
                    }
                )
            } catch (exception: CancellationException) {
                throw exception
            } catch (exception: Exception) {
                CrashLogger.error(TAG, "Tencent services login invocation failed", exception)
                if (continuation.isActive) {
                    continuation.resume(
                        TencentSdkLoginResult.LoginError(-1, "通信服务登录失败，请重试", false)
                    )
                }
            }
        }

    /**
     * The listener keeps the generation passed when it was first created. A later call does not
     * replace it until removeTencentListeners resets the flag.
     */
    private fun addTencentLoginListener(expectedGeneration: Long) {
        if (loginListenerAdded) {
            return
        }
        loginListener = createTencentLoginListener(expectedGeneration)
        TUILogin.addLoginListener(loginListener)
        loginListenerAdded = true
    }

    private fun createTencentLoginListener(expectedGeneration: Long): TUILoginListener =
        object : TUILoginListener() {
            // The forced logout is ignored if the generation captured by the listener is no longer
            // current.
            override fun onKickedOffline() {
                forceLogout(
                    reason = DisconnectReason.KICKED_OFFLINE,
                    expectedGeneration = expectedGeneration
                )
            }

            override fun onUserSigExpired() {
                if (sessionGeneration.value != expectedGeneration) {
                    return
                }
                refreshUserSig()
            }
        }

    /**
     * Each removal is isolated so that one failure does not skip the rest. The login listener
     * fields are cleared before removal, so the flags are reset even if removal throws.
     */
    internal fun removeTencentListeners(preserveMessageListeners: Boolean = false) {
        if (!preserveMessageListeners) {
            runCleanupSafely("messages") {
                TencentSdkInitializer.removeAllMessageListeners()
            }
        }
        runCleanupSafely("friendship") {
            TencentSdkInitializer.removeFriendshipListeners()
        }
        runCleanupSafely("groups") {
            TencentSdkInitializer.removeGroupListeners()
        }
        val currentLoginListener = loginListener
        loginListener = null
        val hadLoginListener = loginListenerAdded
        loginListenerAdded = false
        runCleanupSafely("login") {
            if (hadLoginListener && currentLoginListener != null) {
                TUILogin.removeLoginListener(currentLoginListener)
            }
        }
    }

    /**
     * Best-effort server logout launched on IO after local state is already gone. A blank or null
     * header skips it, and failures reach the scope's exception handler.
     */
    private fun logoutRemoteSession(authorization: String?) {
        if (authorization.isNullOrBlank()) {
            return
        }
        sessionScope.launch(Dispatchers.IO) {
            AuthRepository.logout(authorization)
        }
    }

    /**
     * NonCancellable lets teardown finish even if the caller is cancelled. The shared mutex waits
     * for any IM login in progress.
     */
    private suspend fun resetTencentSession(preserveMessageListeners: Boolean = false) {
        withContext(NonCancellable + Dispatchers.Main.immediate) {
            tencentLoginMutex.withLock {
                isTencentSdkLoggedIn = false
                removeTencentListeners(preserveMessageListeners)
                TUILogin.logout(object : TUICallback() {
                    override fun onSuccess() = Unit
                    override fun onError(errorCode: Int, errorMessage: String?) {
                        logRedactedFailure("Tencent session cleanup failed", errorCode, errorMessage)
                    }
                })
            }
        }
    }

    /**
     * The header is read before advancing the generation, because advancing nulls the login it is
     * built from. Advancing first also makes every in-flight operation fail its generation check
     * before listeners, jobs, the monitor, the cache and the IM session are cleared.
     */
    private suspend fun logoutOnMain(reason: DisconnectReason?): Long {
        return withContext(NonCancellable + Dispatchers.Main.immediate) {
            val authorization = currentAuthorization()
            val previousGeneration = advanceSessionGeneration()
            resetPlayEarnEntry()
            userSigRefreshJob?.cancel()
            userSigRefreshJob = null
            communicationNetworkMonitor?.stopObserving()
            communicationNetworkMonitor = null
            communicationNetworkAvailable.value = false
            communicationRecovery.reset()
            resetTencentSession()
            CacheConfig.loginResultJson = ""
            CacheConfig.authLoginRequestJson = ""
            CrashUploadAuthStore.clearSession()
            _loginResultFlow.value = null
            // Re-armed only after everything is cleared, so a forceLogout racing with this
            // teardown was already rejected by its compareAndSet.
            forceLogoutStarted.set(false)
            logoutRemoteSession(authorization)
            previousGeneration
        }
    }

    suspend fun logout(reason: DisconnectReason) {
        logoutOnMain(reason)
    }

    suspend fun logout() {
        logoutOnMain(null)
    }

    internal fun isUserSigExpiredCode(errorCode: Int): Boolean =
        errorCode == ERR_USER_SIG_EXPIRED || errorCode == ERR_SVR_ACCOUNT_USERSIG_EXPIRED

    /**
     * IllegalStateException always counts, which includes the session-changed error from
     * failSessionChanged and non-network IM refresh failures. Example: AppException with errorCode
     * "401" parses to 401 and matches; "abc" gives null and does not match.
     */
    internal fun isForceLogoutException(error: Throwable): Boolean {
        return when (error) {
            is AppException -> FORCE_LOGOUT_AUTH_ERROR_CODES.contains(error.errorCode.toIntOrNull())
            is HttpStatusCodeException -> FORCE_LOGOUT_AUTH_ERROR_CODES.contains(error.statusCode)
            is IllegalStateException -> true
            else -> false
        }
    }

    /**
     * Example: "expired userId=123\nretry" becomes "expired <redacted> retry". The result is
     * trimmed, cut to 256 characters, and becomes "unknown" when blank.
     */
    internal fun logRedactedFailure(description: String, code: Int, message: String?) {
        val withoutUrls = sdkUrlPattern.replace(message ?: "", REDACTED)
        val withoutFields = sdkSensitiveFieldPattern.replace(withoutUrls, REDACTED)
        val sanitized = Regex("[\\r\\n\\t]+").replace(withoutFields, " ").trim().take(MAX_SDK_MESSAGE_LENGTH)
        val safeMessage = if (sanitized.isBlank()) "unknown" else sanitized
        CrashLogger.warn(TAG, "$description, code=$code, msg=$safeMessage")
    }

    internal fun forceLogout(
        reason: DisconnectReason,
        expectedGeneration: Long = sessionGeneration.value,
        expectedAuthorization: String? = null
    ) {
        // Skips when the generation moved, nobody is logged in, the given header no longer matches
        // the current one, or a force logout already started. && binds tighter than ||.
        if (sessionGeneration.value != expectedGeneration ||
            getLoginResult() == null ||
            expectedAuthorization != null && currentAuthorization() != expectedAuthorization ||
            !forceLogoutStarted.compareAndSet(false, true)
        ) {
            return
        }
        val context = appContext ?: ApplicationHolder.getApplication()
        CrashLogger.warn("Force logout to login, reason:$reason")
        // The generation is checked again after the launch, because another logout may have run
        // before this coroutine started.
        sessionScope.launch {
            if (sessionGeneration.value != expectedGeneration) {
                return@launch
            }
            logoutOnMain(reason)
            UserManager.gotoLogin(context)
        }
    }

    private fun resetPlayEarnEntry() {
        playEarnEntryJob?.cancel()
        playEarnEntryJob = null
        _playEarnEntryUrl.value = null
    }

    /**
     * Only one collector runs at a time. collectLatest cancels an in-flight loadEntry when a new
     * open id arrives. A blank id or no login clears the URL, and a result that arrives after the
     * session changed is dropped. The default loadEntry gives null when no zxId is available.
     */
    @MainThread
    fun startPlayEarnEntry(
        openIdFlow: Flow<String> = TrustAdsIdentity.observeOpenId().map { it.orEmpty() }
            .onStart { TrustAdsIdentity.resetIdentity() },
        loadEntry: suspend (String) -> String? = { openId ->
            TrustAdsIdentity.fetchZxId()?.let { zxId ->
                DeviceAuthRepository.fetchPlayOpenId(
                    zxId = zxId,
                    openId = openId
                )
            }
        }
    ) {
        if (playEarnEntryJob?.isActive == true) {
            return
        }
        // Started LAZY so that playEarnEntryJob is assigned before the body runs; the isActive
        // guard above depends on that.
        playEarnEntryJob = sessionScope.launch(start = CoroutineStart.LAZY) {
            openIdFlow.collectLatest { openId ->
                if (openId.isBlank() || getLoginResult() == null) {
                    _playEarnEntryUrl.value = null
                    return@collectLatest
                }
                val generation = sessionGeneration.value
                try {
                    val entryUrl = loadEntry(openId)
                    if (sessionGeneration.value == generation) {
                        _playEarnEntryUrl.value = entryUrl
                    }
                } catch (exception: CancellationException) {
                    throw exception
                } catch (exception: Exception) {
                    CrashLogger.error(TAG, "Load play/earn entry failed", exception)
                }
            }
        }
        playEarnEntryJob?.start()
    }

    /**
     * The flow is nulled inside incrementAndClear together with the increment, so readers that see
     * the new generation do not also see the old login.
     */
    private fun advanceSessionGeneration(): Long = sessionGeneration.incrementAndClear {
        _loginResultFlow.value = null
    }

    /**
     * Throws IllegalStateException when the generation moved or nobody is logged in.
     */
    private fun ensureGenerationStillActive(expectedGeneration: Long) {
        if (sessionGeneration.value != expectedGeneration || getLoginResult() == null) {
            failSessionChanged()
        }
    }

    private fun failSessionChanged(): Nothing {
        val exception = IllegalStateException("登录会话已变更，请重新登录")
        CrashLogger.warn(TAG, "Discard operation from an ended login session")
        throw exception
    }

    /**
     * Returns true only when the generation still matches and a login exists, so the action ran.
     * In every other case it returns false and the action is skipped.
     */
    fun runIfGenerationMatches(expectedGeneration: Long, action: () -> Unit): Boolean {
        var committed = false
        sessionGeneration.compareAndRun(expectedGeneration) {
            if (getLoginResult() != null) {
                action.invoke()
                committed = true
            }
        }
        return committed
    }

    /**
     * Logs any failure of a cleanup step except cancellation, so teardown continues; cancellation
     * is rethrown.
     */
    private fun runCleanupSafely(
        name: String,
        cleanup: () -> Unit
    ) {
        try {
            cleanup.invoke()
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            CrashLogger.error(TAG, "Remove Tencent listener failed, type:$name", exception)
        }
    }
}
