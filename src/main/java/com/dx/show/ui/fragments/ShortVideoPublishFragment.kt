package com.dx.show.ui.fragments

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.view.View
import androidx.lifecycle.SavedStateHandle
import com.dx.show.app.core.navigation.ConversationLocationResult
import com.dx.show.app.core.util.AppParamConfigManager
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.FirstFrameCache
import com.dx.show.app.core.util.ShowPushEligibility
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.core.util.toShortVideoDraft
import app.model.PublishLocation
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.concurrent.CancellationException

internal class ShortVideoPublishFragment {
    private class PublishFlagObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun observe() {
            AppParamConfigManager.showFlagFlow.collect { enabled ->
                fragment.applyKeyboardVisible(!enabled)
                if (enabled) {
                    // While the flag is on, the keyboard is hidden and any chosen location is
                    // dropped. Turning the flag off does not restore it.
                    fragment.viewModel.setLocation(null)
                }
            }
        }
    }

    private class LocationResultObserver(
        private val savedState: SavedStateHandle,
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun observe() {
            savedState.getStateFlow<ConversationLocationResult?>("result_location", null)
                .collect { result ->
                    if (result == null) {
                        // A null means no pick is pending, either the initial value or the value
                        // written after a result was consumed.
                        return@collect
                    }
                    fragment.getCacheHandle().logInfo(
                        "location_picker_result_received",
                        "hasTitle" to result.title.isNotBlank(),
                        "hasAddress" to result.address.isNotBlank(),
                        "hasCity" to result.cityName.isNotBlank()
                    )
                    // Clearing the key stops a re-collected StateFlow, for example after view
                    // recreation, from applying the same picked location again. The null this
                    // emits is skipped by the check above.
                    savedState["result_location"] = null
                    fragment.viewModel.setLocation(PublishLocation(result.title,
                        result.address,
                        result.cityName,
                        result.latitude,
                        result.longitude))
                }
        }
    }

    private class PushVisibilityObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun observe() {
            ShowPushEligibility.observeShowPushEligibility().collect { visible ->
                fragment.binding.layoutShowPush.visibility = if (visible) {
                    View.VISIBLE
                } else {
                    // GONE also frees the layout space the push row would take.
                    View.GONE
                }
            }
        }
    }

    private class PublishStateObserver(
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun observe() {
            fragment.viewModel.uiState.collect { state ->
                fragment.applyViewState(state)
                // The draft gets a copy of each state only while a picker is open. Other state
                // changes update the views alone.
                if (fragment.isAwaitingPicker) {
                    fragment.draft?.emitState(state.toShortVideoDraft())
                }
            }
        }
    }

    private class CoverFileResolver(
        private val cacheFile: File?,
        private val state: ShortVideoPublishUiState,
        private val fragment: ShortVideoPublishFragment
    ) {
        suspend fun resolve(): File? {
            // cacheFile must be non-null here, or this throws NullPointerException. A cached first
            // frame takes priority over resolving a new cover.
            val cover = FirstFrameCache.cachedCoverFile(cacheFile!!, state.videoPath)
            if (cover != null) {
                fragment.getCacheHandle().logInfo("cover_source_selected", "source" to "first_frame_cache")
                return cover
            }
            return fragment.resolveCacheFileFor(state.videoPath, cacheFile!!)
        }
    }

    private class PreviewBitmapLoader(
        private val state: ShortVideoPublishUiState,
        private val cacheFile: File?,
        private val pathRef: Ref.ObjectRef<String?>,
        private val sourceRef: Ref.ObjectRef<String?>,
        private val fragment: ShortVideoPublishFragment
    ) : () -> Bitmap? {
        /**
         * The preview comes from the explicit cover file first, then the cached first frame, then
         * a frame decoded from the video. Any failure yields null.
         */
        override fun invoke(): Bitmap? = try {
            // A blank cover path, or one that is not an existing regular file, counts as no cover.
            val coverFile = state.coverPath
                .takeIf { it.isNotBlank() }
                ?.let { File(it) }
                ?.takeIf { it.isFile }
            val cover = coverFile
                ?: FirstFrameCache.cachedCoverFile(cacheFile!!, state.videoPath)
            if (cover != null) {
                pathRef.element = cover.absolutePath
                // sourceRef stays readable after invoke, and the outer catch logs it, so a failed
                // decode reports the chosen source.
                sourceRef.element = if (coverFile != null) "cover_file" else "first_frame_cache"
                fragment.getCacheHandle().logInfo(
                    "publish_preview_source_selected",
                    "source" to sourceRef.element,
                    *SocialPublishLogger.buildFileInfo(cover.absolutePath)
                )
                fragment.getCacheHandle().logInfo(
                    "publish_preview_decode_started",
                    "source" to sourceRef.element
                )
                BitmapDecoder.decodePath(cover.absolutePath)
            } else if (state.videoPath.isNotBlank() && File(state.videoPath).isFile) {
                fragment.getCacheHandle().logInfo(
                    "publish_preview_source_selected",
                    "source" to sourceRef.element,
                    *SocialPublishLogger.buildFileInfo(state.videoPath)
                )
                fragment.getCacheHandle().logInfo(
                    "platform_metadata_retriever_create_started",
                    "page" to "publish"
                )
                val retriever = MediaMetadataRetriever()
                fragment.getCacheHandle().logInfo(
                    "platform_metadata_retriever_created",
                    "page" to "publish"
                )
                try {
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_data_source_set_started",
                        "page" to "publish"
                    )
                    retriever.setDataSource(state.videoPath)
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_data_source_set_completed",
                        "page" to "publish"
                    )
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_frame_requested",
                        "page" to "publish"
                    )
                    // 3 is MediaMetadataRetriever.OPTION_CLOSEST
                    val bitmap = BitmapDecoder.decodeFrame(retriever, option = 3)
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_frame_returned",
                        "page" to "publish",
                        "hasBitmap" to (bitmap != null)
                    )
                    if (bitmap != null) {
                        // pathRef is null if caching the frame fails, but the decoded bitmap is
                        // still returned.
                        pathRef.element = FirstFrameCache.cacheFirstFrame(
                            cacheFile!!,
                            state.videoPath,
                            bitmap,
                            fragment.getCacheHandle()
                        )?.absolutePath
                    }
                    bitmap
                } finally {
                    fragment.getCacheHandle().logInfo(
                        "platform_metadata_retriever_release_requested",
                        "page" to "publish"
                    )
                    // Release has its own try so its failure cannot replace the returned bitmap or
                    // an exception already in flight.
                    try {
                        retriever.release()
                        fragment.getCacheHandle().logInfo(
                            "platform_metadata_retriever_release_returned",
                            "page" to "publish"
                        )
                    } catch (error: CancellationException) {
                        // CancellationException is rethrown before the general catch so coroutine
                        // cancellation is not logged and swallowed.
                        throw error
                    } catch (error: Exception) {
                        fragment.getCacheHandle().logEvent(
                            "publish_preview_retriever_release_failed",
                            error
                        )
                    }
                }
            } else {
                fragment.getCacheHandle().logWarning(
                    "publish_preview_source_unavailable"
                )
                null
            }
        } catch (error: CancellationException) {
            // Cancellation must propagate. Every other exception is logged and becomes a null
            // preview.
            throw error
        } catch (error: Exception) {
            fragment.getCacheHandle().logEvent(
                "publish_preview_decode_failed",
                error,
                "source" to sourceRef.element
            )
            null
        }
    }
}
