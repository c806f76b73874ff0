/*
 * Copies the static emoji catalog into the local DAO and streams the stored emojis back as display
 * items. Both public entry points run seedCatalogWith before touching the DAO, so catalog rows
 * exist before reads or usage marks. Only lastUsedAt comes from the stored rows, and every other
 * field comes from EmojiHelper. Errors are logged instead of thrown, except cancellation.
 */
package com.dx.show.app.data.repository

import app.data.cache.TuiEmojiEntity
import com.dx.show.app.core.util.EmojiHelper
import com.dx.show.app.core.util.TuiEmoji
import com.dx.show.app.data.local.TuiEmojiDao
import com.dx.show.app.data.local.TuiEmojiLocalDatabase
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.logging.CrashLogger

/**
 * TUI 表情数据仓库。
 *
 * 负责把静态表情资源目录同步到 Room，并提供表情列表的 Flow。
 */
class TuiEmojiRepository(
    private val daoProvider: () -> TuiEmojiDao,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    // 意图：失败不向上抛，仅记录日志。
    private val logError: (String, Throwable) -> Unit = { message, error ->
        CrashLogger.error(TAG, message, error)
    }
) {

    // Serializes usage writes so concurrent updateRecentOrder calls reach markEmojiUsed one at a
    // time.
    private val recentWriteMutex = Mutex()
    private val catalogSeedMutex = Mutex()

    // Volatile gives a lock-free fast path once seeding has finished.
    @Volatile
    private var isCatalogSeeded = false

    /**
     * 观察表情列表。
     */
    fun observeEmojis(): Flow<List<TuiEmoji>> =
        flow {
            // The DAO is fetched on each collection, so each collector of this cold flow seeds and
            // subscribes again.
            val dao = daoProvider()
            // 意图：先确保表情目录已写入 Room，再订阅本地来源。
            seedCatalogWith(dao)
            // Stored rows whose key EmojiHelper no longer knows are dropped from the emitted list.
            emitAll(dao.observeRecentEmojis().map { entities ->
                entities.mapNotNull { entity ->
                    // 意图：始终从最新静态目录补齐显示字段。
                    val fresh = EmojiHelper.getEmojiItem(entity.emojiKey) ?: return@mapNotNull null
                    fresh.copy(
                        lastUsedAt = entity.lastUsedAt
                    )
                }
            })
        }
            .catch { error ->
                if (error is CancellationException) throw error
                // After logging, one static list is emitted and the flow completes without further
                // updates.
                logError("Load TUI emoji catalog failed", error)
                // 意图：本地 Room 异常时兜底返回静态表情列表。
                emit(EmojiHelper.getEmojis())
            }
            .flowOn(ioDispatcher)

    /**
     * 更新表情使用轨迹。
     */
    suspend fun updateRecentOrder(key: String) {
        // The lock is taken before switching dispatcher.
        recentWriteMutex.withLock {
            withContext(ioDispatcher) {
                try {
                    val dao = daoProvider()
                    seedCatalogWith(dao)
                    // The timestamp is taken after seeding, so a slow first sync does not make it
                    // older.
                    dao.markEmojiUsed(key, System.currentTimeMillis())
                } catch (t: CancellationException) {
                    throw t
                } catch (t: Exception) {
                    logError("Update TUI emoji recent order failed", t)
                }
            }
        }
    }

    private suspend fun seedCatalogWith(dao: TuiEmojiDao) {
        // Double-checked: the unlocked read skips the mutex, and the second check inside the lock
        // stops a waiting caller from syncing again.
        if (isCatalogSeeded) return
        catalogSeedMutex.withLock {
            // Returning here still releases the mutex, because withLock unlocks in a finally
            // block.
            if (isCatalogSeeded) return
            dao.syncEmojis(
                // 意图：为完整静态目录建立轻量持久化记录（key/name/faceId）。
                EmojiHelper.getEmojis().map { item ->
                    TuiEmojiEntity(
                        emojiKey = item.key,
                        resourceName = item.resourceName,
                        faceId = item.faceId
                    )
                }
            )
            // Set only after syncEmojis returns, so a failed sync leaves the flag false and the
            // next call retries.
            isCatalogSeeded = true
        }
    }

    companion object {
        private const val TAG = "TuiEmojiRepository"

        /**
         * A lazy delegate defaults to synchronized, so one shared instance is created across
         * threads.
         */
        val instance: TuiEmojiRepository by lazy {
            TuiEmojiRepository(
                daoProvider = { TuiEmojiLocalDatabase.getDatabase().dao() }
            )
        }
    }
}
