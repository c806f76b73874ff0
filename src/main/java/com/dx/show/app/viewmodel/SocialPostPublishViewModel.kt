/*
 * Keeps a social post draft in one state flow: its media, text, visibility, location and upload
 * progress. Each mutator except reset and setState goes through update on the current state. Media
 * lists are deduplicated by resolved path and capped at nine items. Upload results are later
 * attached to items by matching that same path.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.model.entities.MediaUploadSession
import com.dx.show.app.data.model.entities.UploadedMedia
import app.model.PostVisibility
import app.model.PublishLocation
import app.model.PublishMediaItem
import app.model.toMediaType
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SocialPostPublishViewModel : BaseViewModel() {
    private val stateFlow = MutableStateFlow(SocialPostPublishUiState())
    val state: StateFlow<SocialPostPublishUiState> = stateFlow.asStateFlow()

    fun reset() {
        stateFlow.value = SocialPostPublishUiState()
    }

    /**
     * Existing items come first, so distinctBy keeps the earlier copy of a duplicate path, and
     * take trims from the end. Example: 8 items plus 3 new distinct ones gives 11, and only the
     * first new one survives.
     */
    fun addMediaItems(items: List<PublishMediaItem>) {
        if (items.isEmpty()) return
        stateFlow.update { current ->
            current.copy(
                mediaItems = (current.mediaItems + items)
                    .distinctBy { item -> item.resolvePath() }
                    .take(MAX_MEDIA_COUNT)
            )
        }
    }

    /**
     * Blank paths are dropped, and each remaining path gets its media type from toMediaType on the
     * path string before the same dedup and cap apply.
     */
    fun addMediaPaths(paths: List<String>) {
        addMediaItems(
            paths
                .mapNotNull { path ->
                    path.takeIf { it.isNotBlank() }?.let { value ->
                        PublishMediaItem(
                            path = value,
                            mediaType = value.toMediaType()
                        )
                    }
                }
        )
    }

    /**
     * The current list is discarded, so an empty list clears all media.
     */
    fun replaceMediaItems(items: List<PublishMediaItem>) {
        stateFlow.update { it.copy(mediaItems = items.distinctBy { item -> item.resolvePath() }.take(MAX_MEDIA_COUNT)) }
    }

    fun removeMediaAt(index: Int) {
        stateFlow.update {
            // An out-of-range index leaves the state unchanged instead of throwing.
            if (index !in it.mediaItems.indices) {
                it
            } else {
                val next = it.mediaItems.toMutableList()
                next.removeAt(index)
                it.copy(mediaItems = next)
            }
        }
    }

    fun setContent(content: String) {
        stateFlow.update { it.copy(content = content) }
    }

    fun setVisibility(visibility: PostVisibility) {
        stateFlow.update { it.copy(visibility = visibility) }
    }

    fun setLocation(location: PublishLocation?) {
        stateFlow.update { it.copy(location = location) }
    }

    /**
     * Replaces the whole state as given, without the dedup or cap the media methods apply.
     */
    fun setState(state: SocialPostPublishUiState) {
        stateFlow.value = state
    }

    /**
     * Sets the result on every item whose resolved path equals localPath. If none matches, the
     * items stay as they were. setUploadedCover works the same way for the cover.
     */
    fun setUploadedMedia(localPath: String, result: UploadedMedia) {
        stateFlow.update { current ->
            current.copy(
                mediaItems = current.mediaItems.map { item ->
                    if (item.resolvePath() == localPath) {
                        item.copy(uploadedMedia = result)
                    } else {
                        item
                    }
                }
            )
        }
    }

    fun setUploadedCover(localPath: String, result: UploadedMedia) {
        stateFlow.update { current ->
            current.copy(
                mediaItems = current.mediaItems.map { item ->
                    if (item.resolvePath() == localPath) {
                        item.copy(uploadedCover = result)
                    } else {
                        item
                    }
                }
            )
        }
    }

    fun setUploadedMediaUrls(urls: List<String>) {
        stateFlow.update { it.copy(uploadedMediaUrls = urls) }
    }

    fun setUploadSession(session: MediaUploadSession) {
        stateFlow.update { it.copy(uploadSession = session) }
    }

    companion object {
        private const val MAX_MEDIA_COUNT = 9
    }
}
