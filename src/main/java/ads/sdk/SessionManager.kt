/*
 * Keeps one identity value for a request header: it gates host calls on an enable check, asks the
 * host for an openid and a zxid through callbacks with timeouts, and falls back to ids saved in
 * the settings store. launchRefresh starts one shared job that runs refreshZxId next to
 * fetchOpenId, and both go through initOpenId. initOpenId caches one CompletableDeferred, so the
 * host enable check runs once until it gives a result other than true. The suspend entry points
 * switch to the given dispatcher, and fetchOpenId also holds a mutex, so openIdState,
 * failedAttempts and initDeferred are changed from that dispatcher.
 */
package ads.sdk

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SessionManager(
    private val sdk: ResultCallbacks,
    private val store: SettingsStore,
    private val reportFailure: (stage: String, throwable: Exception?) -> Unit,
    private val reportRepeatedFailure: (count: Int) -> Unit,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher),
    private val reportState: (details: String) -> Unit = {}
) {
    // 身份优先级：appKey > channel > deviceId
    private val mutex = Mutex()
    // Set only after init returns true, so the zxid is asked for at most once per instance, even
    // when that request times out.
    private var zxIdRequested = false
    // Null until the host returns a non-blank openid; nothing in this class sets it back to null.
    private val openIdState = MutableStateFlow<String?>(null)
    val openIdStateFlow: StateFlow<String?> = openIdState.asStateFlow()
    private var zxId: String? = null
    // Kept so that concurrent launchRefresh calls join the same job instead of starting another.
    private var refreshJob: Job? = null
    // Cleared after a non-true or failed result, so the next caller asks the host again.
    private var initDeferred: CompletableDeferred<Result<Boolean>>? = null
    private var failedAttempts = 0  // 获取 openid 的累计失败次数

    suspend fun launchRefresh() {
        withContext(dispatcher) {
            val currentJob = refreshJob
            // A new job starts when none exists, or when the last one ended without an openid; an
            // active job, or a finished one that produced an openid, is only joined.
            val jobToAwait =
                if (currentJob == null ||
                    (!currentJob.isActive && openIdStateFlow.value == null)
                ) {
                    // Started lazily so refreshJob is assigned before the body runs; with an
                    // immediate dispatcher, an eager start could run the body first.
                    scope.launch(start = CoroutineStart.LAZY) {
                        // The child coroutine runs the zxid request alongside the openid fetch,
                        // and the parent completes only after both.
                        launch { refreshZxId() }
                        fetchOpenId()
                    }.also {
                        refreshJob = it
                        it.start()
                    }
                } else {
                    currentJob
                }

            jobToAwait.join()
        }
    }

    private suspend fun requestStageWithTimeout(
        stage: String,
        request: (callback: (Result<String?>) -> Unit) -> Unit
    ): Result<String?> {
        // A timeout gives null here, which becomes success(null) with a "_timeout" report below.
        val hostResult = withTimeoutOrNull(FETCH_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine<Result<String?>> { continuation ->
                try {
                    // Late or repeated callbacks are dropped by the isActive check; values are
                    // trimmed, and blank ones become null.
                    request { result ->
                        if (continuation.isActive) {
                            continuation.resume(
                                result.map { value ->
                                    value?.trim()?.takeIf { it.isNotBlank() }
                                }
                            )
                        }
                    }
                } catch (throwable: CancellationException) {
                    // Cancellation is rethrown so it is not reported as a host failure.
                    throw throwable
                } catch (throwable: Exception) {
                    reportFailure("${stage}_exception", throwable)
                    if (continuation.isActive) {
                        continuation.resume(Result.failure(throwable))
                    }
                }
            }
        }
        val hostThrowable = hostResult?.exceptionOrNull()
        if (hostThrowable is CancellationException) {
            throw hostThrowable
        }
        val resultToReturn = hostResult ?: Result.success(null)
        // For example, a timeout reports "openid_timeout" and a host value of "  " reports
        // "openid_unavailable"; failure results are returned without a report here.
        if (resultToReturn.isSuccess && resultToReturn.getOrNull() == null) {
            reportFailure(
                "${stage}${if (hostResult == null) "_timeout" else "_unavailable"}",
                null
            )
        }
        return resultToReturn
    }

    fun getHeaderValue(): String {
        // Order is userId, then appKey, channel and deviceId; it returns an empty string when all
        // are blank.
        return store.userId.takeIf { it.isNotBlank() } ?: resolveStoredId().orEmpty()
    }

    suspend fun resolveOpenId(): String =
        withContext(dispatcher) {
            // When userId is blank, the chosen identity is written to channel, and a new UUID is
            // also saved to appKey; the clearing steps below then run against the updated store.
            if (store.userId.isBlank()) {
                // 兜底顺序：appKey > channel > deviceId > openIdState > zxId > 自生成 UUID 持久化
                val identity = resolveStoredId()
                    ?: openIdStateFlow.value
                    ?: zxId
                    ?: UUID.randomUUID().toString().also { store.appKey = it }
                store.channel = identity
            }
            // appKey 存在时清 deviceId
            if (store.appKey.isNotBlank()) {
                store.deviceId = ""
            }
            // channel 非空时清除 userId
            if (store.channel.isNotBlank()) {
                store.userId = ""
            }
            store.userId
        }

    // Returns the first non-blank of appKey, channel and deviceId, or null.
    private fun resolveStoredId(): String? =
        store.appKey.takeIf { it.isNotBlank() }
            ?: store.channel.takeIf { it.isNotBlank() }
            ?: store.deviceId.takeIf { it.isNotBlank() }

    suspend fun fetchOpenId(): Result<String?> =
        withContext(dispatcher) {
            // The lock serializes fetches; a caller that waited finds openIdState already set and
            // gets that value without another host call.
            mutex.withLock {
                val initResult = initOpenId()
                if (initResult.exceptionOrNull() is CancellationException) {
                    throw initResult.exceptionOrNull()!!
                }

                when {
                    initResult.exceptionOrNull() != null ->
                        Result.failure(initResult.exceptionOrNull()!!)

                    // A disabled or timed-out init gives success(null) without calling the host.
                    initResult.getOrNull() != true ->
                        Result.success(null)

                    openIdStateFlow.value != null ->
                        Result.success(openIdStateFlow.value)

                    else -> {
                        // reportRepeatedFailure fires only when the count reaches exactly 3, not
                        // on later failures, and the count goes back to zero once an openid
                        // arrives.
                        requestStageWithTimeout("openid", sdk::fetchDeviceId).also { result ->
                            val value = result.getOrNull()
                            if (value == null) {
                                failedAttempts += 1
                                if (failedAttempts == REPEATED_FAIL_THRESHOLD) {
                                    reportRepeatedFailure(failedAttempts)
                                }
                            } else {
                                val oldAttempts = failedAttempts
                                failedAttempts = 0
                                openIdState.value = value
                                reportState(
                                    "stage=openid_ready failedAttempts=$oldAttempts"
                                )
                            }
                        }
                    }
                }
            }
        }

    suspend fun getOpenId(): String? {
        // Uses the cached openid when present, and fetches only when it is missing.
        return openIdStateFlow.value ?: fetchOpenId().getOrNull()
    }

    private suspend fun refreshZxId() {
        if (zxIdRequested) return
        val initResult = initOpenId().getOrNull()
        // 先置位，避免并发重复请求 zxid
        if (initResult == true) {
            zxIdRequested = true
            zxId = requestStageWithTimeout("zxid", sdk::fetchToken).getOrNull()
        }
    }

    // The when takes the first match, so a header equal to both the openid and deviceId is
    // labelled "openid".
    fun describeHeaderSource(): String =
        "hasOpenId=${openIdStateFlow.value != null} hasZxId=${zxId != null} " +
            // headerSource 区分真实来源
            "headerSource=${
                when (getHeaderValue()) {
                    "" -> "unset"
                    openIdStateFlow.value -> "openid"
                    zxId -> "zxid"
                    store.deviceId -> "uuid"
                    else -> "persisted"
                }
            }"

    private suspend fun initOpenId(): Result<Boolean> {
        // The first caller creates and caches the deferred; checkEnabled completes it, and later
        // completions are ignored.
        val deferred = initDeferred ?: CompletableDeferred<Result<Boolean>>().also { created ->
            initDeferred = created
            try {
                sdk.checkEnabled { created.complete(it) }
            } catch (throwable: CancellationException) {
                initDeferred = null
                throw throwable
            } catch (throwable: Exception) {
                reportFailure("init_exception", throwable)
                created.complete(Result.failure(throwable))
            }
        }

        // After a timeout the deferred stays cached, so a later call waits on the same pending
        // check again.
        val hostResult = withTimeoutOrNull(INIT_TIMEOUT_MILLIS) { deferred.await() }
        if (hostResult == null) {
            reportFailure("init_timeout", null)
        }

        @Suppress("SwallowedException")
        val hostThrowable = hostResult?.exceptionOrNull()
        if (hostThrowable is CancellationException) {
            throw hostThrowable
        }

        // The identity check clears the cache only if no other caller has already replaced it.
        if (hostResult != null && hostResult.getOrNull() != true && initDeferred === deferred) {
            initDeferred = null
        }

        // A timeout is treated as disabled: success(false).
        return hostResult ?: Result.success(false)
    }

    companion object {
        private const val FETCH_TIMEOUT_MILLIS = 10_000L
        private const val INIT_TIMEOUT_MILLIS = 10_000L
        /**
         * Count of consecutive openid failures that triggers one report.
         */
        private const val REPEATED_FAIL_THRESHOLD = 3
    }
}
