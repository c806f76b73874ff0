package com.dx.show.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.dx.show.app.core.util.ContentType
import com.dx.show.app.core.util.KeyedLockRunner
import com.dx.show.app.data.repository.ContentEventBus
import com.dx.show.app.data.repository.ContentRepository
import app.logging.CrashLogger
import app.model.HomeFeedItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun BaseHomePlaybackFeedViewModel.toggleShortVideoLike(item: HomeFeedItem) {
    viewModelScope.launch {
        // Locking on type and id makes taps on the same item run one at a time, so each reads the
        // state the previous one left.
        KeyedLockRunner.withKeyedLock(ContentType.SHORT_VIDEO, item.id) {
            loadPlaybackState(item)
        }
    }
}

private suspend fun BaseHomePlaybackFeedViewModel.loadPlaybackState(item: HomeFeedItem) {
    val loaded = withContext(Dispatchers.Default) { loadPlaybackItem(item) }
    // A non-numeric id stops here, before any state change.
    val itemId = loaded.id.toLongOrNull() ?: return
    val shouldSave = !loaded.isLiked
    // Update the state first, then persist; revert the state if persisting fails.
    accessUpdateState { state -> playbackStateUpdate(state, loaded, shouldSave) }

    try {
        ContentRepository.toggleShortVideoLike(itemId, shouldSave)
        // Posted only after the repository call succeeds.
        ContentEventBus.postLikeState(itemId, shouldSave)
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        CrashLogger.error(error)
        accessUpdateState { state -> playbackErrorUpdate(state, loaded) }
    }
}
