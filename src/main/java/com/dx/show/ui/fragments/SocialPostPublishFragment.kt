/*
 * Builds a moment from one view model state that every input writes to. The text box, album
 * picker, camera, location result and any restored draft all feed SocialPostPublishViewModel, and
 * renderState redraws the counter, location, publish button and thumbnail grid from a given state.
 * Publishing reads one snapshot of that state and uploads each media item in turn inside a single
 * job. It then posts the moment, commits the draft and leaves. A draft session exists only after
 * restoreDraft has found a signed-in account.
 */
package com.dx.show.ui.fragments

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.logging.CrashLogger
import app.logging.loadInto
import app.logging.setDebouncedClickListener
import app.model.DraftKind
import app.model.MediaType
import app.model.PickedMedia
import app.model.SocialImageItem
import app.publication.draft.DraftRecovery
import app.model.PublishMediaItem
import app.toast.ToastHelper
import app.resources.ResourceIds
import app.ui.dismissLoadingForFragment
import app.ui.showLoadingForFragment
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.upload.UploadProgressTracker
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
    /**
     * One log flow is handed to the picker, the first-frame cache and publish(), so their warnings
     * and events are recorded under the same social_post flow.
     */
    val publishFlow = SocialPublishLogger.createFlow("social_post")
    /**
     * Holds the running publish so that a second tap is ignored while it is active.
     */
    private var publishJob: Job? = null
    private val mediaAdapter = MediaAdapter()
    /** Saves the moment being written as a draft, which the main screen's publish button offers again. */
    internal var draftSession: DraftSession? = null
    /**
     * Becomes true only after restoreDraft has made a draftSession, so it stays false when no
     * account is signed in.
     */
    var isDraftSyncEnabled = false

    /**
     * Picked files become PublishMediaItems typed by isVideo. An error toasts only while a view
     * exists, since the callback may arrive after onDestroyView.
     */
    private val mediaPicker = ChatBackgroundController(
        this,
        onMediaSelected = { media ->
            viewModel.addMediaItems(media.map { PublishMediaItem(it.path, mediaType = if (it.isVideo()) MediaType.VIDEO else MediaType.IMAGE) })
        },
        onError = { if (view != null) ToastHelper.showToast(getString(R.string.media_picker_toast), ToastType.Confirmation) },
        onLoadingChanged = ::renderMediaImportLoading,
        publishFlow = publishFlow,
    )

    /** Takes a photo with the camera app (CameraCaptureAction checks the list first). */
    val cameraLauncher = CameraLauncher()

    override fun initViews(savedInstanceState: Bundle?) {
        // Argument paths and the draft are applied only on a first creation. After a restore from
        // saved state this is skipped, so the argument paths are not added a second time.
        if (savedInstanceState == null) {
            viewModel.addMediaPaths(arguments?.getStringArrayList(ARG_MEDIA_PATHS).orEmpty())
            restoreDraft()
        }
        binding.backIcon.setDebouncedClickListener { navigateUp() }
        binding.cancelButton.setDebouncedClickListener { navigateUp() }
        binding.contentEditText.doAfterTextChanged { viewModel.setContent(it?.toString().orEmpty()) }
        binding.albumIcon.setDebouncedClickListener { pickMedia(viewModel.state.value) }
        binding.cameraIcon.setDebouncedClickListener { CameraCaptureAction(this)() }
        binding.locationLayout.setDebouncedClickListener { LocationPickerNavAction(this)() }
        binding.publishButton.setDebouncedClickListener { publish() }
        // Three columns match MediaAdapter's cells, each a third of the screen width.
        binding.mediaRecyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.mediaRecyclerView.adapter = mediaAdapter
        // The collectors run in the view lifecycle's scope, so each ends with its view and a new
        // set starts for every new view.
        viewLifecycleOwner.lifecycleScope.launch { MediaStateCollectJob(this@SocialPostPublishFragment)() }
        viewLifecycleOwner.lifecycleScope.launch { ToggleCollectJob(this@SocialPostPublishFragment)() }
        // Without a nav controller or a current back stack entry, no location result is collected.
        getNavController()?.currentBackStackEntry?.savedStateHandle?.let { handle ->
            viewLifecycleOwner.lifecycleScope.launch { LocationResultCollectJob(handle, this@SocialPostPublishFragment)() }
        }
    }

    /** Arguments written by DraftRecovery.putDraftIntoArgs (the main screen's resume) bring back that moment draft. */
    private fun restoreDraft() {
        // Without a signed-in account nothing is restored and no draftSession is made, so
        // isDraftSyncEnabled stays false.
        val accountKey = AuthSessionManager.loginResult?.sessionAccountKey() ?: return
        val store = PendingPublishDraftStore(requireContext().applicationContext, accountKey)
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val draft = DraftRecovery.restoreDraft(arguments, accountKey, DraftKind.SOCIAL) { id -> store.findDraft(id, DraftKind.SOCIAL) }
                // When no stored draft is found, a new random id is used, so a fresh moment also
                // gets a session and a draftId in the state.
                val draftId = draft?.draftId ?: UUID.randomUUID().toString()
                draftSession = DraftSession(requireContext().applicationContext, accountKey, draftId, viewLifecycleOwner.lifecycleScope)
                viewModel.setState(viewModel.state.value.copy(draftId = draftId))
                isDraftSyncEnabled = true
                draft ?: return@launch
                // Setting the text also fires doAfterTextChanged, which writes the content; the
                // explicit setContent below writes the same value.
                binding.contentEditText.setText(draft.content)
                viewModel.setContent(draft.content)
                // The draft's media go through replaceMediaItems, rather than the add call used
                // for argument paths.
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
        // Counts the characters of the raw text, spaces included, before the trim that publish
        // applies.
        binding.counterView.text = "${state.content.length}"
        binding.actionView.text = state.location?.title.orEmpty()
        // This is the negation of publish()'s early-return check, so the button is off exactly
        // when publish would do nothing.
        binding.publishButton.isEnabled = state.content.isNotBlank() || state.mediaItems.isNotEmpty()
        // submit skips the redraw when the list equals the one already shown.
        mediaAdapter.submit(state.mediaItems)
    }

    /** The location row shows only while the app's show flag is off, as on the short-video publish screen. */
    fun applyToggleState(visible: Boolean) {
        binding.locationLayout.isVisible = visible
    }

    /** A video's cover: its first frame, kept in the cache. */
    suspend fun resolvePreviewPath(path: String): String = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. A null frame or a null cache file falls through to error(),
        // which throws IllegalStateException with the cover message, and publish's catch then
        // shows it.
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(path)
            BitmapDecoder.extractVideoFrame(retriever)?.let { FirstFrameCache.cacheFirstFrame(requireContext().cacheDir, path, it, publishFlow) }
        } finally {
            // Released in finally, so the retriever is freed whether a frame is found, none is
            // found or setDataSource throws.
            retriever.release()
        }
    }?.absolutePath ?: error(getString(R.string.publish_cover_prepare_failed))

    fun renderMediaImportLoading(loading: Boolean) {
        // Picker callbacks can arrive after the view is gone, and then nothing is shown.
        if (view == null) return
        if (loading) showFragmentLoading(getString(R.string.publish_preparing)) else dismissFragmentLoading()
    }

    /** A photo the camera took joins the moment as an image. */
    fun handleCapturedMedia(media: PickedMedia) {
        viewModel.addMediaItems(listOf(PublishMediaItem(media.path, mediaType = if (media.isVideo()) MediaType.VIDEO else MediaType.IMAGE)))
    }

    /** A tapped thumbnail opens the media preview at that item. */
    fun openMediaPreview(index: Int, items: List<SocialImageItem>) {
        navigateMainWithDefaultAnim(ResourceIds.mediaPreview, ConversationMediaPreviewFragment.createArgs(items, index))
    }

    /** A thumbnail that does not load keeps its placeholder; the publish log notes it. */
    fun handlePreviewLoadResult(item: SocialImageItem, loaded: Boolean, error: String?) {
        // Only failed loads are logged; a successful load does nothing here.
        if (!loaded) publishFlow.logWarning("preview_load_failed", "video" to item.isVideo, "error" to error)
    }

    /** A video stands alone, so the album offers images only while images are held. */
    private fun pickMedia(state: SocialPostPublishUiState) {
        // When the state has no room left or already holds a video, a toast is shown instead of
        // the album.
        if (!state.hasRoomForMoreMedia || state.hasVideo) {
            ToastHelper.showToast(getString(R.string.media_limit_reached), ToastType.Confirmation)
            return
        }
        // For example, with three images held the album opens for images only with maxSelectNum 9
        // - 3 = 6; with nothing held it offers both kinds and 9.
        mediaPicker.openMediaSelector(
            ChatBackgroundController.MediaSelectorConfig(
                mediaType = if (state.mediaItems.isEmpty()) ChatBackgroundController.MediaType.IMAGE_AND_VIDEO else ChatBackgroundController.MediaType.IMAGE_ONLY,
                maxSelectNum = 9 - state.mediaItems.size,
            )
        )
    }

    private fun publish() {
        // A tap during a running publish is dropped, while a finished or failed job allows a new
        // one.
        if (publishJob?.isActive == true) return
        // The state is read once and every step below uses this snapshot, so edits made during the
        // upload do not change what is sent.
        val state = viewModel.state.value
        if (state.content.isBlank() && state.mediaItems.isEmpty()) return
        publishJob = viewLifecycleOwner.lifecycleScope.launch {
            // The loading cannot be dismissed by the user while uploads run; finally closes it on
            // every path.
            showLoadingForFragment(getString(R.string.publish_preparing), cancelable = false)
            try {
                // The session comes from ensureSession, given the state's previous session, and is
                // stored back through setUploadSession.
                val session = MediaUploadManager.ensureSession(state.uploadSession).also(viewModel::setUploadSession)
                val progress = ItemSelectedHandler(viewLifecycleOwner.lifecycleScope, this@SocialPostPublishFragment)
                // The progress total is the sum of all file sizes, and File.length() is 0 for a
                // missing file. For example, files of 2 MB and 6 MB give 8 MB, and after the first
                // item addStageBytes brings the finished part to 2 MB.
                val tracker = UploadProgressTracker(state.mediaItems.sumOf { File(it.path).length() }) { progress(it) }
                val coverPaths = mutableMapOf<String, String>()
                // mapIndexed runs inside this coroutine, so each item's suspending uploads finish
                // before the next item starts, and the first exception skips every remaining item.
                val media = state.mediaItems.mapIndexed { index, item ->
                    val file = File(item.path)
                    // An item that already carries uploadedMedia is not uploaded again. For a
                    // video, the cover is made and uploaded before the video itself.
                    val uploaded = item.uploadedMedia ?: if (item.mediaType == MediaType.VIDEO) {
                        // The local cover path is kept per video path and later handed to
                        // UploadSessionJob.
                        val coverPath = PreviewPathJob(this@SocialPostPublishFragment, item)().also { coverPaths[item.path] = it }
                        val cover = CoverUploadJob(this@SocialPostPublishFragment, state, null, file, item, coverPath, item.path, session)()
                        // The uploaded cover is recorded in the view model before the video
                        // upload, and the video job receives a copy of the item that carries it.
                        viewModel.setUploadedCover(item.resolvePath(), cover)
                        VideoUploadJob(this@SocialPostPublishFragment, item.copy(uploadedCover = cover), state, tracker, file, item.path, coverPath, session)()
                    } else {
                        ImageUploadJob(this@SocialPostPublishFragment, index, item, file, state, tracker, item.path, session)()
                    }
                    // Counted after every item, reused ones included, so the staged bytes reach
                    // the total once all items are done.
                    tracker.addStageBytes(file.length())
                    // Recording the result lets a later publish skip this item through the
                    // uploadedMedia check, as long as the view model keeps the result on the item.
                    viewModel.setUploadedMedia(item.resolvePath(), uploaded)
                    // Media type codes are 2 for a video and 1 for an image, and a blank cover URL
                    // is sent as null.
                    MomentMediaRequest(
                        mediaType = if (item.mediaType == MediaType.VIDEO) 2 else 1,
                        mediaUrl = uploaded.mediaUrl,
                        tencentFileId = uploaded.tencentFileId,
                        coverUrl = uploaded.coverUrl.ifBlank { null },
                    )
                }
                val location = state.location
                // The text is trimmed only here. Without a location, latitude and longitude are
                // null and the title is empty.
                val moment = ContentRepository.publishMoment(
                    state.content.trim(), state.visibility.code, media,
                    location?.latitude, location?.longitude, location?.title.orEmpty(),
                )
                // The draft is committed only after the server has returned the moment, under the
                // new moment's id; without a session this step is skipped.
                draftSession?.commit(moment.id.toString())
                // Reads the view model's latest state, not the snapshot, so the uploaded results
                // recorded above are included.
                withContext(Dispatchers.IO) { UploadSessionJob(viewModel.state.value, session, requireContext(), coverPaths)() }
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
                dismissLoadingForFragment()
            }
        }
    }

    override fun onDestroyView() {
        // The picker is released before the view is torn down.
        mediaPicker.release()
        super.onDestroyView()
    }

    /** The picked media as thumbnails; a long press removes one. */
    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<PublishMediaItem> = emptyList()

        fun submit(next: List<PublishMediaItem>) {
            // Equal lists return early; any change rebinds every cell.
            if (next == items) return
            items = next
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        private fun preview(item: PublishMediaItem) =
            SocialImageItem(imageUrl = item.path, isVideo = item.mediaType == MediaType.VIDEO, videoUrl = item.path)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are squares a third of the screen wide, matching the three-column grid; for
            // example, a screen 1080 pixels wide gives 360 by 360.
            val size = parent.resources.displayMetrics.widthPixels / 3
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(size, size)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // No holder fields are needed because the cell is the ImageView itself.
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The local path serves as both the image URL and the video URL of the preview item.
            val item = preview(items[position])
            val loaded = PreviewLoadRef(this@SocialPostPublishFragment)
            (holder.itemView as ImageView).loadInto(item.imageUrl, onSuccess = { loaded(item, true, null) }, onFail = { loaded(item, false, it) })
            holder.itemView.setOnClickListener {
                // The position is read at tap time rather than captured at bind, and the preview
                // receives the whole list converted.
                MediaPreviewRef(this@SocialPostPublishFragment)(holder.bindingAdapterPosition, items.map(::preview))
            }
            holder.itemView.setOnLongClickListener {
                // Returning true consumes the long press.
                viewModel.removeMediaAt(holder.bindingAdapterPosition)
                true
            }
        }
    }

    /** The photo goes to a cache file that the camera app writes through MediaCaptureFileProvider; a taken photo reaches [handleCapturedMedia]. */
    inner class CameraLauncher {
        /**
         * The file for the capture in progress, kept so that the result callback knows where the
         * camera wrote.
         */
        private var photo: File? = null
        /**
         * Registered while the fragment is being constructed, since cameraLauncher is a field,
         * which meets the rule that registration happens before the fragment is created.
         */
        private val launcher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
            val file = photo?.takeIf { taken && it.length() > 0 } ?: return@registerForActivityResult
            CapturedMediaRef(this@SocialPostPublishFragment)(PickedMedia(Uri.fromFile(file), file.path, file.name, "image/jpeg", file.length()))
        }

        fun launch() {
            // Each capture gets a fresh name in the cache directory, built from the current time.
            val file = File(requireContext().cacheDir, "capture_${System.currentTimeMillis()}.jpg").also { photo = it }
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            launcher.launch(FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.media_capture", file))
        }
    }

    companion object {
        private const val ARG_MEDIA_PATHS = "media_paths"

        /**
         * The paths are copied into an ArrayList because putStringArrayList accepts only that
         * type.
         */
        fun createArguments(mediaPaths: List<String>): Bundle = Bundle().apply {
            putStringArrayList(ARG_MEDIA_PATHS, ArrayList(mediaPaths))
        }
    }
}
