package com.dx.show.ui.fragments

import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.CrashLogger
import app.logging.load2
import app.logging.setDebouncedClickListener
import app.model.DraftKind
import app.model.MediaType
import app.publication.draft.DraftRecovery
import app.model.PublishMediaItem
import app.toast.ToastHelper
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.util.BitmapDecoder
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.core.util.DraftSession
import com.dx.show.app.core.util.FirstFrameCache
import com.dx.show.app.core.util.MediaUploadManager
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.MomentMediaRequest
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.data.repository.PendingPublishDraftStore
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import com.dx.show.app.viewmodel.SocialPostPublishViewModel
import com.dx.show.databinding.FragmentSocialPostPublishBinding
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Publishes a moment: text with up to 9 images or one video (handed in by the arguments or picked
 * from the album) and a location from the picker. The media are uploaded one by one, then the
 * moment is sent and the screen closes.
 */
class SocialPostPublishFragment : BaseFragment<SocialPostPublishViewModel, FragmentSocialPostPublishBinding>() {
    val publishFlow = SocialPublishLogger.createFlow("social_post")
    private var publishJob: Job? = null
    private val mediaAdapter = MediaAdapter()
    /** Saves the moment being written as a draft, which the main screen's publish button offers again. */
    internal var draftSession: DraftSession? = null
    var isDraftSyncEnabled = false

    private val mediaPicker = ChatBackgroundController(
        this,
        onMediaSelected = { media ->
            viewModel.addMediaItems(media.map { PublishMediaItem(it.path, mediaType = if (it.isVideo()) MediaType.VIDEO else MediaType.IMAGE) })
        },
        onError = { if (view != null) ToastHelper.showToast(getString(R.string.media_picker_toast), ToastType.Confirmation) },
        onLoadingChanged = ::renderMediaImportLoading,
        publishFlow = publishFlow,
    )

    override fun initViews(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            viewModel.addMediaPaths(arguments?.getStringArrayList(ARG_MEDIA_PATHS).orEmpty())
            restoreDraft()
        }
        binding.backIcon.setDebouncedClickListener { navigateUp() }
        binding.cancelButton.setDebouncedClickListener { navigateUp() }
        binding.contentEditText.doAfterTextChanged { viewModel.setContent(it?.toString().orEmpty()) }
        binding.albumIcon.setDebouncedClickListener { pickMedia(viewModel.state.value) }
        binding.locationLayout.setDebouncedClickListener { LocationPickerNavAction(this)() }
        binding.publishButton.setDebouncedClickListener { publish() }
        binding.mediaRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.mediaRecyclerView.adapter = mediaAdapter
        viewLifecycleOwner.lifecycleScope.launch { MediaStateCollectJob(this@SocialPostPublishFragment)() }
        viewLifecycleOwner.lifecycleScope.launch { ToggleCollectJob(this@SocialPostPublishFragment)() }
        getNavController()?.currentBackStackEntry?.savedStateHandle?.let { handle ->
            viewLifecycleOwner.lifecycleScope.launch { LocationResultCollectJob(handle, this@SocialPostPublishFragment)() }
        }
    }

    /** Arguments written by DraftRecovery.putDraftIntoArgs (the main screen's resume) bring back that moment draft. */
    private fun restoreDraft() {
        val accountKey = AuthSessionManager.loginResult?.sessionAccountKey() ?: return
        val store = PendingPublishDraftStore(requireContext().applicationContext, accountKey)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val draft = DraftRecovery.restoreDraft(arguments, accountKey, DraftKind.SOCIAL) { id -> store.findDraft(id, DraftKind.SOCIAL) }
                val draftId = draft?.draftId ?: UUID.randomUUID().toString()
                draftSession = DraftSession(requireContext().applicationContext, accountKey, draftId, viewLifecycleOwner.lifecycleScope)
                viewModel.setState(viewModel.state.value.copy(draftId = draftId))
                isDraftSyncEnabled = true
                draft ?: return@launch
                binding.contentEditText.setText(draft.content)
                viewModel.setContent(draft.content)
                viewModel.replaceMediaItems(draft.mediaItems)
                viewModel.setVisibility(draft.visibility)
                viewModel.setLocation(draft.location)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ToastHelper.showToast(e.message ?: getString(R.string.publish_failed), ToastType.Confirmation)
            }
        }
    }

    fun renderState(state: SocialPostPublishUiState) {
        binding.counterView.text = "${state.content.length}"
        binding.actionView.text = state.location?.title.orEmpty()
        binding.publishButton.isEnabled = state.content.isNotBlank() || state.mediaItems.isNotEmpty()
        mediaAdapter.submit(state.mediaItems)
    }

    /** The location row shows only while the app's show flag is off, as on the short-video publish screen. */
    fun applyToggleState(visible: Boolean) {
        binding.locationLayout.isVisible = visible
    }

    /** A video's cover: its first frame, kept in the cache. */
    suspend fun resolvePreviewPath(path: String): String = withContext(Dispatchers.IO) {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            BitmapDecoder.extractVideoFrame(retriever)?.let { FirstFrameCache.cacheFirstFrame(requireContext().cacheDir, path, it, publishFlow) }
        } finally {
            retriever.release()
        }
    }?.absolutePath ?: error(getString(R.string.publish_cover_prepare_failed))

    fun renderMediaImportLoading(loading: Boolean) {
        if (view == null) return
        if (loading) showFragmentLoading(getString(R.string.publish_preparing)) else dismissFragmentLoading()
    }

    /** A video stands alone, so the album offers images only while images are held. */
    private fun pickMedia(state: SocialPostPublishUiState) {
        if (!state.hasRoomForMoreMedia || state.hasVideo) {
            ToastHelper.showToast(getString(R.string.media_limit_reached), ToastType.Confirmation)
            return
        }
        mediaPicker.openMediaSelector(
            ChatBackgroundController.MediaSelectorConfig(
                mediaType = if (state.mediaItems.isEmpty()) ChatBackgroundController.MediaType2.IMAGE_AND_VIDEO else ChatBackgroundController.MediaType2.IMAGE_ONLY,
                maxSelectNum = 9 - state.mediaItems.size,
            )
        )
    }

    private fun publish() {
        if (publishJob?.isActive == true) return
        val state = viewModel.state.value
        if (state.content.isBlank() && state.mediaItems.isEmpty()) return
        publishJob = viewLifecycleOwner.lifecycleScope.launch {
            showFragmentLoading(getString(R.string.publish_preparing), cancelable = false)
            try {
                val session = MediaUploadManager.ensureSession(state.uploadSession).also(viewModel::setUploadSession)
                val media = state.mediaItems.mapIndexed { index, item ->
                    val file = File(item.path)
                    val uploaded = item.uploadedMedia ?: if (item.mediaType == MediaType.VIDEO) {
                        val coverPath = PreviewPathJob(this@SocialPostPublishFragment, item)()
                        val cover = CoverUploadJob(this@SocialPostPublishFragment, state, null, file, item, coverPath, item.path, session)()
                        viewModel.setUploadedCover(item.resolvePath(), cover)
                        VideoUploadJob(this@SocialPostPublishFragment, item.copy(uploadedCover = cover), state, null, file, item.path, coverPath, session)()
                    } else {
                        ImageUploadJob(this@SocialPostPublishFragment, index, item, file, state, null, item.path, session)()
                    }
                    viewModel.setUploadedMedia(item.resolvePath(), uploaded)
                    MomentMediaRequest(
                        mediaType = if (item.mediaType == MediaType.VIDEO) 2 else 1,
                        mediaUrl = uploaded.mediaUrl,
                        tencentFileId = uploaded.tencentFileId,
                        coverUrl = uploaded.coverUrl.ifBlank { null },
                    )
                }
                val location = state.location
                val moment = ContentRepository.publishMoment(
                    state.content.trim(), state.visibility.code, media,
                    location?.latitude, location?.longitude, location?.title.orEmpty(),
                )
                draftSession?.commit(moment.id.toString())
                publishFlow.logInfo("publish_completed", "mediaCount" to media.size)
                ToastHelper.showToast(getString(R.string.publish_success))
                navigateUp()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                CrashLogger.error("SocialPostPublish", "Publish moment failed", e)
                publishFlow.logEvent("publish_failed", e)
                ToastHelper.showToast(e.message ?: getString(R.string.publish_failed), ToastType.Confirmation)
            } finally {
                dismissFragmentLoading()
            }
        }
    }

    override fun onDestroyView() {
        mediaPicker.release()
        super.onDestroyView()
    }

    /** The picked media as thumbnails; a long press removes one. */
    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<PublishMediaItem> = emptyList()

        fun submit(next: List<PublishMediaItem>) {
            if (next == items) return
            items = next
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val size = parent.resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).load2(items[position].path)
            holder.itemView.setOnLongClickListener {
                viewModel.removeMediaAt(holder.bindingAdapterPosition)
                true
            }
        }
    }

    companion object {
        private const val ARG_MEDIA_PATHS = "media_paths"

        fun createArguments(mediaPaths: List<String>): Bundle = Bundle().apply {
            putStringArrayList(ARG_MEDIA_PATHS, ArrayList(mediaPaths))
        }
    }
}
