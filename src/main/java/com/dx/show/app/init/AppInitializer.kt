/*
 * Coordinates app startup: network, device identity, WeChat registration and optional playback
 * setup each start at most once through lazy coroutine handles on the given scope. runStartup
 * touches those handles to launch them, then awaits only network and, when asked, playback,
 * leaving identity and WeChat running in the background. Network setup is shared with the blocking
 * initNetwork path through a lock-guarded cached result, so whichever caller arrives first runs
 * it. Every task reports ordinary exceptions through reportFailure but rethrows cancellation so
 * the scope can still cancel it.
 */
package com.dx.show.app.init

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AppInitializer(
    private val scope: CoroutineScope,
    private val initializeNetwork: () -> Unit,
    private val registerWeChat: suspend () -> Boolean,
    private val initializePlayback: suspend () -> Int,
    private val reportFailure: (taskName: String, exception: Exception) -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val initializeDeviceIdentity: suspend () -> Unit = { },
) {
    // Guards initResult so the IO coroutine and direct initNetwork callers run initializeNetwork
    // only once.
    private val lock = Any()
    private var initResult: Result<Unit>? = null
    // Lazy, so the async starts on first access and later accesses share the same Deferred and its
    // result.
    private val networkDeferred: Deferred<Result<Unit>> by lazy {
        scope.async(ioDispatcher) { initNetworkOnce() }
    }
    private val playbackDeferred: Deferred<Result<Int>> by lazy {
        // A thrown exception becomes Result.failure, so awaiting callers get a value instead of an
        // exception.
        scope.async(mainDispatcher) {
            try {
                Result.success(initializePlayback())
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                reportFailure("TencentMediaSdk", exception)
                Result.failure(exception)
            }
        }
    }

    private val identityJob: Job by lazy {
        scope.launch(ioDispatcher) {
            try {
                initializeDeviceIdentity()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                reportFailure("TrustAdsIdentity", exception)
            }
        }
    }

    private val wechatJob: Job by lazy {
        scope.launch(ioDispatcher) {
            try {
                registerWeChat()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                reportFailure("WeChatTask", exception)
            }
        }
    }

    suspend fun runStartup(needsPlayback: Boolean = false): AppStartupResult {
        // Start the unconditional startup tasks; the playback task is only started
        // and awaited when the caller needs it.
        val network = networkDeferred
        identityJob
        // With needsPlayback false the playback task is never started and playbackLicense is null.
        val playback = if (needsPlayback) playbackDeferred else null
        wechatJob
        return AppStartupResult(
            network = network.await(),
            playbackLicense = playback?.await(),
        )
    }

    // Launches a new job on every call, separate from identityJob, so identity setup can run more
    // than once.
    fun launchDeviceIdentityInit() {
        scope.launch(ioDispatcher) {
            try {
                initializeDeviceIdentity()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (exception: Exception) {
                reportFailure("TrustAdsIdentity", exception)
            }
        }
    }

    fun initNetwork(): Result<Unit> = initNetworkOnce()

    private fun initNetworkOnce(): Result<Unit> = synchronized(lock) {
        // A cached failure is returned as well, so initializeNetwork is not called again after it
        // throws.
        initResult?.let { return@synchronized it }
        val result = try {
            initializeNetwork()
            Result.success(Unit)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (exception: Exception) {
            reportFailure("NetTask", exception)
            Result.failure(exception)
        }
        result.also { initResult = it }
    }
}
