/*
 * Keeps app parameters in memory and in a persisted cache, and derives feature flags from them. On
 * first use the snapshot state is seeded from JSON stored in CacheConfig. refreshSnapshot fetches
 * the full parameter list, persists it and publishes a new snapshot, and refreshSingleParam
 * fetches one keyed parameter. Both paths end in updateFlags, which combines effectiveConfig with
 * singleCallParams into flagsState. Each refresh path has its own mutex, so concurrent callers of
 * the same refresh wait for each other instead of fetching in parallel.
 */
package com.dx.show.app.core.util

import app.logging.CrashLogger
import app.logging.GsonUtils
import app.network.ParamEndpoints
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import rxhttp.wrapper.param.RxHttp

object AppParamConfigManager {
    val instance: AppParamConfigManager
        get() = this

    private val refreshMutex = Mutex()
    private val singleRefreshMutex = Mutex()
    /**
     * Set on both success and failure, so a failed full fetch is not retried later in the same
     * process.
     */
    private var snapshotLoaded = false
    /**
     * Null until refreshSingleParam runs, and updateFlags treats null as placing no restriction.
     */
    private var singleCallParams: AppFeatureSwitchConfig? = null
    private var effectiveConfig: AppFeatureSwitchConfig = AppFeatureSwitchConfig()
    /**
     * Runs loadPersistedSnapshot once, when the object is initialised, so stored parameters are
     * readable before any network call.
     */
    private val snapshotState = MutableStateFlow(loadPersistedSnapshot())
    val snapshotFlow: StateFlow<AppParamSnapshot> = snapshotState.asStateFlow()
    /**
     * Starts from the default config rather than the persisted snapshot, so the flags stay at
     * defaults until a refresh calls updateFlags.
     */
    private val flagsState = MutableStateFlow(AppFeatureSwitchConfig())
    val flagsFlow = flagsState.asStateFlow()
    /**
     * distinctUntilChanged matters because different snapshots can map to the same boolean, and
     * collectors should only see actual flips.
     */
    val showFlagFlow = ShowFlagFlow(snapshotFlow).distinctUntilChanged()
    private val pushFlagFlow = PushFlagFlow(snapshotFlow).distinctUntilChanged()

    val snapshot: AppParamSnapshot
        get() = snapshotFlow.value

    val currentFlavor: String?
        get() = snapshot.shareUrl

    /**
     * Reads the snapshot directly, so it reflects persisted values even before refreshSnapshot has
     * run.
     */
    fun isShowEnabled(): Boolean {
        return snapshot.isNotRestricted
    }

    fun isAnyFlagEnabled(): Boolean {
        return isShowFlagEnabled() || isPushFlagEnabled()
    }

    fun isCallingEnabled(): Boolean {
        return snapshot.isUpgradeAvailable
    }

    /**
     * Any non-cancellation failure stores the default config rather than null, so updateFlags
     * treats the single parameter as loaded from then on.
     */
    suspend fun refreshSingleParam(): Boolean = singleRefreshMutex.withLock {
        val flags = try {
            withContext(Dispatchers.IO) {
                val itemJson = RxHttp.get(ParamEndpoints.paramGet.url)
                    .add("paramKey", "app.flavor.config")
                    .executeString()
                val item = parseApiData<AppParamItem>(
                    itemJson,
                    "获取通话参数配置失败",
                    object : TypeToken<AppParamItem>() {}.type
                ).data

                resolveFeatureSwitches(
                    paramKey = item?.paramKey,
                    paramValue = item?.paramValue
                )
            }
        } catch (throwable: CancellationException) {
            // Rethrown so that cancelling the caller is not turned into a stored default config.
            throw throwable
        } catch (throwable: Exception) {
            CrashLogger.error("AppParamConfigManager", "refresh single calling param failed", throwable)
            AppFeatureSwitchConfig()
        }
        singleCallParams = flags
        updateFlags()
        isAnyFlagEnabled()
    }

    fun isShowFlagEnabled(): Boolean {
        return flagsFlow.value.calling
    }

    fun isPushFlagEnabled(): Boolean {
        return flagsFlow.value.videoCalling
    }

    private fun writeSnapshotJson(snapshot: AppParamSnapshot) {
        val json = GsonUtils.getSharedGson().toJson(snapshot.values)
        CacheConfig.appParamSnapshotJson = json
    }

    fun loadPersistedSnapshot(): AppParamSnapshot {
        // Blank stored text yields an empty snapshot without parsing.
        val raw = CacheConfig.appParamSnapshotJson.takeIf { it.isNotBlank() } ?: return AppParamSnapshot()
        return runCatching {
            val values = GsonUtils.getSharedGson().fromJson<Map<String, String>>(
                raw,
                object : TypeToken<Map<String, String>>() {}.type
            ) ?: emptyMap()
            AppParamSnapshot(values)
        }.getOrElse { throwable ->
            CrashLogger.error("AppParamConfigManager", "read persisted app params failed", throwable)
            AppParamSnapshot()
        }
    }

    data class AppParamItem(
        val paramKey: String? = null,
        val paramValue: String? = null
    )

    /**
     * Each collect subscribes to the source anew and maps every snapshot to isNotRestricted, which
     * is the same as applying a map operator.
     */
    private class ShowFlagFlow(
        private val source: Flow<AppParamSnapshot>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(
                ShowFlagCollector(collector)
            )
        }

        private class ShowFlagCollector(
            private val collector: FlowCollector<Boolean>
        ) : FlowCollector<AppParamSnapshot> {
            override suspend fun emit(snapshot: AppParamSnapshot) {
                collector.emit(snapshot.isNotRestricted)
            }
        }
    }

    /**
     * Works like ShowFlagFlow but emits isShowPushEnabled for each snapshot.
     */
    private class PushFlagFlow(
        private val source: Flow<AppParamSnapshot>
    ) : Flow<Boolean> {
        override suspend fun collect(collector: FlowCollector<Boolean>) {
            source.collect(
                PushFlagCollector(collector)
            )
        }

        private class PushFlagCollector(
            private val collector: FlowCollector<Boolean>
        ) : FlowCollector<AppParamSnapshot> {
            override suspend fun emit(snapshot: AppParamSnapshot) {
                collector.emit(snapshot.isShowPushEnabled)
            }
        }
    }

    suspend fun refreshSnapshot(): AppParamSnapshot? = refreshMutex.withLock {
        // Params are fetched only once per process; later calls reuse the current snapshot.
        if (snapshotLoaded) {
            return@withLock snapshotFlow.value
        }

        try {
            val snapshot = withContext(Dispatchers.IO) {
                val values = fetchRemoteParams()

                val resolved = AppParamSnapshot(values)

                // Written before publishing, so the cache holds the same values as the snapshot
                // that is about to become visible.
                writeSnapshotJson(resolved)
                resolved
            }
            // The snapshot is published first, then effectiveConfig, then the flags, so flagsFlow
            // follows the new snapshot.
            snapshotState.value = snapshot
            effectiveConfig = snapshot.flavorConfig
            updateFlags()
            snapshotLoaded = true
            snapshot
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            snapshotLoaded = true
            // On failure the cached push switch is dropped and the feature switches fall back to defaults.
            snapshotState.value = snapshotFlow.value.withValues(snapshotFlow.value.values - "app.showpush.value")
            effectiveConfig = AppFeatureSwitchConfig()
            updateFlags()
            CrashLogger.error("AppParamConfigManager", "refresh app params failed", throwable)
            null
        }
    }

    /**
     * Keys and values are trimmed, a null value becomes empty and blank keys are dropped. toMap
     * keeps the last duplicate, so [" a "→" 1 ", "a"→"2", ""→"x"] gives {"a"→"2"}.
     */
    private suspend fun fetchRemoteParams(): Map<String, String> {
        val paramsJson = RxHttp.get(ParamEndpoints.paramList.url)
            .executeString()
        val items = parseApiData<List<AppParamItem>>(
            paramsJson,
            "获取App参数配置失败",
            object : TypeToken<List<AppParamItem>>() {}.type
        ).requireData("获取App参数配置失败").mapNotNull { item ->
            val key = item.paramKey?.trim().orEmpty()
            if (key.isBlank()) null else key to item.paramValue.orEmpty().trim()
        }
        return items.toMap()
    }

    // A switch is on only if the app params enable it and the single calling param, when loaded, does too.
    fun updateFlags() {
        // Example: with effectiveConfig.calling true, a null singleCallParams gives true, while
        // singleCallParams.calling false gives false.
        val callingEnabled = effectiveConfig.calling && (singleCallParams == null || singleCallParams?.calling == true)
        val videoCallingEnabled = effectiveConfig.videoCalling && (singleCallParams == null || singleCallParams?.videoCalling == true)
        flagsState.value = AppFeatureSwitchConfig(calling = callingEnabled, videoCalling = videoCallingEnabled)
    }
}
