/*
 * Shows a full-screen preview of a single video, a single image, a pager of images, or a one-time
 * burn image message, picking the mode from the argument bundle written by the companion builders.
 * initViews captures the inflated margins, wires the taps and the seek bar, then either loads a
 * burn message through the ConversationMessageViewModel of the conversation fragment beneath it or
 * falls through to loadMedia. Video playback goes through a VideoPlayerManager created on first
 * use, whose callbacks drive updateVideoControls and updateProgressUi. A PlayerSnapshot saved on
 * pause, stop and view destruction lets playVideo and onResume restore the position and play
 * state. Secure content keeps FLAG_SECURE on the activity window while the fragment is shown, and
 * burn mode tears itself down once, through dismissBurnMessage.
 */
package com.dx.show.ui.fragments

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.SeekBar
import androidx.core.os.bundleOf
import androidx.core.view.doOnPreDraw
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dx.show.R
import com.dx.show.app.adapter.MediaPreviewImagePagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.CountdownTimer
import com.dx.show.app.core.util.LocalMediaPreview
import com.dx.show.app.core.util.ScaleMode
import com.dx.show.app.core.util.ScreenCaptureMonitor
import com.dx.show.app.core.util.VideoPlayerManager
import com.dx.show.app.core.util.VideoPlayerManager.PlaybackStatus
import com.dx.show.app.core.util.VideoPlayerManager.PlayerSnapshot
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentConversationMediaPreviewBinding
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import app.moments.model.MediaPreviewImageItem
import app.model.ChatSender
import app.model.SocialImageItem
import app.toast.ToastHelper

class ConversationMediaPreviewFragment : BaseFragment<BaseViewModel, FragmentConversationMediaPreviewBinding>() {

    /**
     * Arguments are read from the bundle on every access; a missing string becomes empty, so an
     * empty mediaType matches neither TYPE_VIDEO nor TYPE_IMAGE.
     */
    private val mediaPath: String get() = arguments?.getString(ARG_MEDIA_PATH).orEmpty()
    private val mediaType: String get() = arguments?.getString(ARG_MEDIA_TYPE).orEmpty()
    /**
     * getInt yields 0 for an absent key, and the elvis covers a null bundle.
     */
    private val imagePosition: Int get() = arguments?.getInt(ARG_IMAGE_POSITION) ?: 0
    /**
     * Only one source list is used, in priority order paths, then URLs, then drawable resource
     * ids; for example, a bundle with two paths and three URLs yields two items built from the
     * paths. Paths and URLs both end up in imageUrl. The list is rebuilt on each read, which is
     * why loadMedia reads it once into a local.
     */
    private val imageItems: List<MediaPreviewImageItem>
        get() {
            val paths = arguments?.getStringArrayList(ARG_IMAGE_PATH_LIST).orEmpty()
            val urls = arguments?.getStringArrayList(ARG_IMAGE_URL_LIST).orEmpty()
            val resources = arguments?.getIntArray(ARG_IMAGE_RES_LIST)?.toList().orEmpty()
            return paths
                .takeIf { it.isNotEmpty() }
                ?.map { MediaPreviewImageItem(imageUrl = it) }
                .orEmpty()
                .ifEmpty {
                    urls
                        .takeIf { it.isNotEmpty() }
                        ?.map { MediaPreviewImageItem(imageUrl = it) }
                        .orEmpty()
                }
                .ifEmpty {
                    resources
                        .takeIf { it.isNotEmpty() }
                        ?.map { MediaPreviewImageItem(imageRes = it) }
                        .orEmpty()
                }
        }
    private val burnMessageId: String get() = arguments?.getString(ARG_BURN_MESSAGE_ID).orEmpty()
    /**
     * Burn mode depends only on a non-blank message id, and secure content follows from it, so a
     * burn preview is always secure.
     */
    private val isBurnMode: Boolean get() = burnMessageId.isNotBlank()
    private val isSecureContent: Boolean get() = isBurnMode || arguments?.getBoolean(ARG_SECURE_CONTENT) == true

    /**
     * The margins as inflated, captured once in initViews, so each inset update adds to the
     * original value instead of adding onto the previous result.
     */
    private var topMargin: Int = 0
    private var bottomMargin: Int = 0
    private var player: VideoPlayerManager? = null
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * seeking marks a programmatic seek in flight and userSeeking a drag on the seek bar; while
     * either is true updateProgressUi leaves the thumb and counter alone. Both are reset on idle,
     * buffering or error states, in onPause and in onDestroyView, and completion resets seeking.
     */
    private var seeking: Boolean = false
    private var userSeeking: Boolean = false
    /**
     * Set by the first-frame callback and cleared on idle, buffering, ended or error, so after a
     * start the buffering bar stays up until a frame is really on screen.
     */
    private var firstFrameRendered: Boolean = false
    /**
     * Last saved player state; playVideo reuses it only when its videoKey matches the path being
     * loaded. It is reset by a tap on titleText and in onDestroy.
     */
    private var playbackSnapshot: PlayerSnapshot = PlayerSnapshot()
    /**
     * Non-null exactly while this fragment has added FLAG_SECURE; enableSecureWindow uses it to
     * avoid running twice.
     */
    private var secureWindow: Window? = null
    private var wasSecure: Boolean = false
    private var messageViewModel: ConversationMessageViewModel? = null
    private var burnJob: Job? = null
    private var burnCountdown: CountdownTimer? = null
    private var screenshotWatcher: ScreenCaptureMonitor? = null
    /**
     * One-way latch for burn mode: once true, dismissBurnMessage, layoutBurnCountdown and the
     * Glide callbacks do nothing, and onResume navigates away.
     */
    private var burnFinished: Boolean = false
    /**
     * Holds the bottom value of the last inset update; layoutBurnCountdown uses it as the minimum
     * bottom gap for the countdown caption.
     */
    private var statusBarInset: Int = 0
    private var darkStatusIcons = false

    /**
     * Order matters: the original margins are read before applyWindowInsets starts adding to them,
     * and the seek bar listener is installed before any video is started. Burn mode returns early
     * and never calls loadMedia.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        enableSecureWindow()
        topMargin = (requireBinding().mediaFrame.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.topMargin
            ?: 0
        bottomMargin = (requireBinding().controlsLayout.layoutParams as? ViewGroup.MarginLayoutParams)
            ?.bottomMargin
            ?: 0
        requireBinding().mediaFrame.setOnClickListener {
            // In burn mode a tap ends the message for good, cancelling its timers and telling the
            // view model, before going back; otherwise the tap only navigates up.
            if (isBurnMode) dismissBurnMessage() else navigateUp()
        }
        requireBinding().controlsFrame.setOnClickListener {
            togglePlayback()
        }
        requireBinding().playIcon.setOnClickListener {
            togglePlayback()
        }
        requireBinding().titleText.setOnClickListener {
            // titleText is visible only after a playback error or a missing file; tapping it drops
            // the saved snapshot and retries playVideo with the same path.
            playbackSnapshot = PlayerSnapshot()
            playVideo(mediaPath)
        }
        applyWindowInsets()

        initVideoControls()
        if (isBurnMode) {
            loadBurnMessage()
            return
        }
        loadMedia()
    }

    private fun applyWindowInsets() {
        // Each emission recomputes both margins from the values captured in initViews, so repeated
        // updates replace rather than accumulate. In burn mode the countdown caption is moved
        // again because the image area has changed.
        collectEventFlow {
            statusBarInset = it.bottom
            requireBinding().mediaFrame.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = this@ConversationMediaPreviewFragment.topMargin + it.top
            }
            requireBinding().controlsLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = this@ConversationMediaPreviewFragment.bottomMargin + it.bottom
            }
            if (isBurnMode) layoutBurnCountdown()
        }
    }

    /**
     * Runs its teardown at most once: it cancels the read job and countdown, stops the capture
     * monitor, wipes the image and caption if the view still exists, and asks the view model to
     * cancel the message. Lifecycle callbacks pass false to tear down without navigating; with
     * true it still navigates only while resumed and visible.
     */
    private fun dismissBurnMessage(navigateBack: Boolean = true) {
        if (!isBurnMode || burnFinished) return
        burnFinished = true
        burnJob?.cancel()
        burnJob = null
        burnCountdown?.cancel()
        burnCountdown = null
        screenshotWatcher?.stop()
        screenshotWatcher = null
        // Also reached from onPause and onHiddenChanged, where the view may already be gone;
        // clearing the Glide target and the drawable leaves no decoded image attached to the view.
        if (view != null) {
            Glide.with(requireBinding().previewImage).clear(requireBinding().previewImage)
            requireBinding().previewImage.setImageDrawable(null)
            requireBinding().captionText.isVisible = false
            requireBinding().loadingBar.isVisible = false
        }
        messageViewModel?.cancelBurnMessage(burnMessageId)
        messageViewModel = null
        if (navigateBack && isResumed && !isHidden) navigateUp()
    }

    private fun initVideoControls() {
        requireBinding().counterText.text = DateUtils.formatElapsedTime(0L)
        requireBinding().currentTimeText.text = DateUtils.formatElapsedTime(0L)
        // A touch drag only updates the counter text while it moves, and the seek happens once in
        // onStopTrackingTouch. User changes made without a drag seek immediately, because
        // userSeeking is false then.
        requireBinding().seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // With a seek bar max of 1000 and a 90 s video, progress 500 maps to 45000 ms and
                // shows as 00:45.
                requireBinding().counterText.text = DateUtils.formatElapsedTime(progressToMillis(progress) / 1000L)
                if (!userSeeking) seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                userSeeking = false
                seekTo(seekBar.progress)
            }
        })
        // Only video mode polls progress, four times a second; repeatOnLifecycle cancels the loop
        // below RESUMED and restarts it on the next resume.
        if (mediaType != TYPE_VIDEO) return
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (isActive) {
                    updateProgressUi()
                    delay(250)
                }
            }
        }
    }

    private fun enableSecureWindow() {
        // Does nothing unless the content is secure and the flag is not already owned, so onResume
        // and onHiddenChanged can call it repeatedly.
        if (!isSecureContent || secureWindow != null) return
        val window = activity?.window ?: return
        // Remember whether the window was already secure so it is not cleared later.
        wasSecure = window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        secureWindow = window
    }

    private fun disableSecureWindow() {
        // Clears the flag only if this fragment added it; secureWindow is null when enable never
        // ran, so the clear is then skipped.
        if (!wasSecure) {
            secureWindow?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        secureWindow = null
    }

    /**
     * If the conversation fragment or the message cannot be found, burn mode is latched finished
     * and navigation is posted rather than run inline. Otherwise the conversation's view model is
     * used, screen captures are reported, and a coroutine fetches and checks the content, sets up
     * the countdown, and loads the image with Glide.
     */
    private fun loadBurnMessage() {
        // The conversation this preview was opened from: the latest chat under it in the nav host.
        val conversationFragment = parentFragmentManager.fragments
            .lastOrNull { it is ConversationMessageFragment } as? ConversationMessageFragment
        // ViewModelProvider on that fragment returns the view model instance already stored for
        // it, so lookups, reads and cancellations act on the conversation's own state.
        val parentViewModel = conversationFragment?.let {
            ViewModelProvider(it)[ConversationMessageViewModel::class.java]
        }
        val message = parentViewModel?.findMessage(burnMessageId)
        if (parentViewModel == null || message == null) {
            burnFinished = true
            requireBinding().root.post {
                if (isResumed && !isHidden) navigateUp()
            }
            return
        }
        messageViewModel = parentViewModel
        requireBinding().loadingBar.isVisible = true
        // Any relayout of the image moves the countdown caption again so it stays on the image's
        // corner.
        requireBinding().previewImage.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            layoutBurnCountdown()
        }
        activity?.let {
            // A detected screen capture is reported through markBurnViewed unless burn mode has
            // already ended; dismissBurnMessage stops this monitor.
            screenshotWatcher = ScreenCaptureMonitor(
                activity = it,
                scope = viewLifecycleOwner.lifecycleScope,
                onCapture = {
                    if (!burnFinished) parentViewModel.markBurnViewed(message.id)
                },
            ).apply { start() }
        }
        burnJob = viewLifecycleOwner.lifecycleScope.launch {
            val response = parentViewModel.readBurnMessage(message.id)
            // The read suspends, so burn mode may have ended or the view may have been destroyed
            // meanwhile; the result is then dropped.
            if (burnFinished || view == null) return@launch
            val previewValue = response?.getPreviewValue()
            // Only content type 2 with a preview value is shown; a null response gets the
            // unavailable text, any other failure the unsupported text, and both end burn mode.
            if (response == null || previewValue == null || response.contentType != 2) {
                ToastHelper.showToast(
                    getString(
                        if (response == null) R.string.burn_message_unavailable else R.string.burn_message_unsupported,
                    ),
                    ToastType.Confirmation,
                )
                dismissBurnMessage()
                return@launch
            }
            val autoCountdown = message.sender != ChatSender.SELF
            // Messages from others disappear after at most five seconds.
            val seconds = if (autoCountdown) {
                // For example 12 becomes 5, 3 stays 3, and 0 or null gives null, which ends the
                // message as unavailable. Own messages always get null and skip that check.
                response.disappearSeconds?.takeIf { it > 0 }?.coerceAtMost(5)
            } else {
                null
            }
            if (autoCountdown && seconds == null) {
                ToastHelper.showToast(getString(R.string.burn_message_unavailable), ToastType.Confirmation)
                dismissBurnMessage()
                return@launch
            }
            // Each tick shows the remaining seconds in the caption and re-places it. The timer is
            // only started once the loaded image is about to be drawn, so no time runs while the
            // image is loading.
            burnCountdown = CountdownTimer(
                scope = viewLifecycleOwner.lifecycleScope,
                seconds = seconds,
                onCountdown = {
                    requireBinding().captionText.isVisible = true
                    requireBinding().captionText.text = getString(R.string.burn_countdown_seconds, it)
                    layoutBurnCountdown()
                },
                onFinished = { dismissBurnMessage() },
            )
            // Both Glide caches are skipped, so the burn image is neither written to the disk
            // cache nor kept in the memory cache.
            Glide.with(requireBinding().previewImage)
                .load(previewValue)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning true keeps Glide from applying its own failure handling to the
                        // target. The dismissal is posted because it clears this same Glide
                        // target, and Glide does not allow clearing a request from inside its own
                        // listener callback.
                        if (!burnFinished) {
                            ToastHelper.showToast(
                                getString(
                                    if (autoCountdown) R.string.burn_image_load_failed else R.string.burn_image_load_failed_own,
                                ),
                                ToastType.Confirmation,
                            )
                            requireBinding().root.post {
                                dismissBurnMessage()
                            }
                        }
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        // Returning false lets Glide set the drawable; the countdown starts on the
                        // next pre-draw, once the image matrix is final and the caption can be
                        // placed on the image corner.
                        if (burnFinished) return true
                        requireBinding().loadingBar.isVisible = false
                        requireBinding().previewImage.doOnPreDraw {
                            if (burnFinished) return@doOnPreDraw
                            layoutBurnCountdown()
                            burnCountdown?.start()
                        }
                        return false
                    }
                })
                .into(requireBinding().previewImage)
        }
    }

    private fun loadMedia() {
        // Image items take precedence over mediaPath; with neither, the screen stays empty.
        val images = imageItems
        if (images.isNotEmpty()) {
            showImagePager(images, imagePosition)
            return
        }
        if (mediaPath.isBlank()) return
        when (mediaType) {
            TYPE_VIDEO -> playVideo(mediaPath)
            else -> showImage(mediaPath)
        }
    }

    /**
     * Buffering shows while the player reports buffering, or while a started player with
     * playWhenReady set is not yet ready or has no first frame. The play icon shows only when not
     * buffering and playback has ended or is paused without playWhenReady, and titleText shows on
     * error. For example, PAUSED with playWhenReady true and no frame yet shows the buffering bar
     * and hides the icon.
     */
    private fun updateVideoControls() {
        if (view == null) return
        val value = player ?: return
        val currentStatus = value.playbackStatus
        val playWhenReady = value.snapshot.playWhenReady
        val started = currentStatus == PlaybackStatus.PLAYING || currentStatus == PlaybackStatus.PAUSED
        val buffering = currentStatus == PlaybackStatus.BUFFERING ||
            (started && playWhenReady && (!value.isReady || !firstFrameRendered))
        requireBinding().bufferingBar.isVisible = buffering
        requireBinding().playIcon.isVisible = !buffering && (
            currentStatus == PlaybackStatus.ENDED || (currentStatus == PlaybackStatus.PAUSED && !playWhenReady)
            )
        requireBinding().titleText.isVisible = currentStatus == PlaybackStatus.ERROR
        updateProgressUi()
    }

    /**
     * Called by the polling loop and by player callbacks; returns early while the controls are
     * hidden, as in image modes. The seek bar is enabled only with a positive duration in a
     * started or ended state, and currentTimeText always shows the total duration.
     */
    private fun updateProgressUi() {
        if (view == null) return
        if (requireBinding().controlsLayout.visibility != View.VISIBLE) return
        val value = player ?: return
        val duration = value.durationMs.coerceAtLeast(0L)
        val currentStatus = value.playbackStatus
        requireBinding().seekBar.isEnabled = duration > 0L && (
            currentStatus == PlaybackStatus.PLAYING ||
                currentStatus == PlaybackStatus.PAUSED ||
                currentStatus == PlaybackStatus.ENDED
            )
        requireBinding().currentTimeText.text = DateUtils.formatElapsedTime(duration / 1000L)
        // Thumb and counter stay frozen during a drag or a pending seek, so polling neither fights
        // the user's finger nor jumps back before the seek lands.
        if (userSeeking || seeking) return
        val position = if (currentStatus == PlaybackStatus.ENDED) {
            duration
        } else {
            value.positionMs.coerceIn(0L, duration)
        }
        // With max 1000, duration 90000 ms and position 30000 ms the progress is 333; the product
        // is a Long, so it is computed before the division without overflowing.
        requireBinding().seekBar.progress = if (duration > 0L) {
            (requireBinding().seekBar.max * position / duration).toInt()
        } else {
            0
        }
        requireBinding().counterText.text = DateUtils.formatElapsedTime(position / 1000L)
    }

    /**
     * A playing or paused player seeks in place, with seeking held until a state change to idle,
     * buffering or error, or completion; a false return clears it at once. An ended player is
     * reloaded with its last video and given play with false and the target position. Other states
     * ignore the seek.
     */
    private fun seekTo(progress: Int) {
        val value = player ?: return
        if (value.durationMs <= 0L) return
        val position = progressToMillis(progress)
        when (value.playbackStatus) {
            PlaybackStatus.PLAYING, PlaybackStatus.PAUSED -> {
                seeking = true
                if (!value.seekTo(position)) seeking = false
            }
            PlaybackStatus.ENDED -> {
                val snapshot = value.snapshot
                value.loadVideo(snapshot.videoKey, snapshot.videoKey, 0, 0)
                value.play(false, position)
            }
            else -> return
        }
        updateProgressUi()
    }

    /**
     * Pager mode hides every video control and clamps the start position, so position 7 with three
     * items opens the third page; loadMedia passes only non-empty lists.
     */
    private fun showImagePager(items: List<MediaPreviewImageItem>, startPosition: Int) {
        requireBinding().controlsLayout.isVisible = false
        requireBinding().overlayFrame.isVisible = false
        requireBinding().controlsFrame.isVisible = false
        requireBinding().pager.isVisible = true
        requireBinding().pager.adapter = MediaPreviewImagePagerAdapter(items)
        val position = startPosition.coerceIn(0, items.lastIndex)
        showPageIndicator(position, items.size)
        // Replacing an earlier callback keeps a single listener registered; onDestroyView
        // unregisters the last one.
        pageChangeCallback?.let(requireBinding().pager::unregisterOnPageChangeCallback)
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                showPageIndicator(position, items.size)
            }
        }
        requireBinding().pager.registerOnPageChangeCallback(pageChangeCallback!!)
        requireBinding().pager.setCurrentItem(position, false)
    }

    /**
     * Absolute paths go through LocalMediaPreview.create, any other string is handed to Glide as
     * is; durationText doubles as the page indicator and is hidden for a single image.
     */
    private fun showImage(path: String) {
        requireBinding().controlsLayout.isVisible = false
        requireBinding().overlayFrame.isVisible = true
        requireBinding().pager.isVisible = false
        requireBinding().controlsFrame.isVisible = false
        requireBinding().durationText.isVisible = false
        Glide.with(requireBinding().previewImage)
            .load(if (path.startsWith("/")) LocalMediaPreview.create(requireContext(), path) else path)
            .placeholder(R.drawable.image_placeholder)
            .error(R.drawable.image_placeholder)
            .into(requireBinding().previewImage)
    }

    private fun playVideo(path: String) {
        requireBinding().controlsLayout.isVisible = true
        requireBinding().seekBar.isEnabled = false
        requireBinding().overlayFrame.isVisible = false
        requireBinding().pager.isVisible = false
        requireBinding().controlsFrame.isVisible = true
        requireBinding().durationText.isVisible = false
        requireBinding().titleText.isVisible = false
        val videoPath = when {
            path.startsWith("content://") || path.startsWith("http") -> path
            else -> File(path).takeIf { it.exists() }?.let(Uri::fromFile)?.toString() ?: run {
                requireBinding().bufferingBar.isVisible = false
                requireBinding().playIcon.isVisible = false
                requireBinding().titleText.isVisible = true
                return
            }
        }
        val path = videoPath
        val player = player ?: VideoPlayerManager(requireContext()).apply {
            this@ConversationMediaPreviewFragment.player = this
            setDisplayView(requireBinding().playbackView)
            setPlayWhenReady(false)
            setScaleModes(ScaleMode.SCALE_ASPECT_FIT, ScaleMode.SCALE_ASPECT_FIT)
            setOnStateChanged { status ->
                if (status == PlaybackStatus.IDLE ||
                    status == PlaybackStatus.BUFFERING ||
                    status == PlaybackStatus.ERROR
                ) {
                    userSeeking = false
                    seeking = false
                }
                firstFrameRendered = when (status) {
                    PlaybackStatus.IDLE,
                    PlaybackStatus.BUFFERING,
                    PlaybackStatus.ENDED,
                    PlaybackStatus.ERROR,
                    -> false
                    else -> firstFrameRendered
                }
                updateVideoControls()
            }
            setOnRenderingChanged { updateVideoControls() }
            setOnCompletion {
                this@ConversationMediaPreviewFragment.seeking = false
                updateProgressUi()
            }
            setOnFirstFrame {
                this@ConversationMediaPreviewFragment.firstFrameRendered = true
                updateVideoControls()
            }
        }
        // Also reached with an existing player, as on a retry from titleText.
        player.setDisplayView(requireBinding().playbackView)
        // The snapshot counts only for the same path: a video saved at 40 s resumes at 40 s with
        // its saved play state, while any other path starts at 0 with play set to true.
        val snapshot = playbackSnapshot.takeIf { it.videoKey == path }
        player.loadVideo(path, path, 0, 0)
        player.play(snapshot?.playWhenReady ?: true, snapshot?.positionMs ?: 0L)
        updateVideoControls()
    }

    /**
     * PAUSED with playWhenReady set means playback is waiting to resume, so a tap cancels it with
     * pause; an ended video is reloaded and played again.
     */
    private fun togglePlayback() {
        val value = player ?: return
        when (value.playbackStatus) {
            PlaybackStatus.PLAYING -> value.pause()
            PlaybackStatus.PAUSED -> {
                if (value.snapshot.playWhenReady) value.pause() else value.play()
            }
            PlaybackStatus.ENDED -> {
                val snapshot = value.snapshot
                value.loadVideo(snapshot.videoKey, snapshot.videoKey, 0, 0)
                value.play(true)
            }
            else -> return
        }
        updateVideoControls()
    }

    /**
     * mapRect turns the drawable's intrinsic bounds into view coordinates, so the margins are the
     * gaps between the drawn image and the view's right and bottom edges. For example, a view 1920
     * tall with the image drawn down to 1500 gives a bottom gap of 420, raised to at least
     * statusBarInset, plus the dimension inset; an image wider than the view gives a right gap of
     * 0.
     */
    private fun layoutBurnCountdown() {
        if (view == null || burnFinished) return
        val image = requireBinding().previewImage
        val drawable = image.drawable ?: return
        val rect = RectF(
            0f,
            0f,
            drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat(),
        )
        // Place the countdown at the bottom-right corner of the displayed image.
        image.imageMatrix.mapRect(rect)
        val inset = resources.getDimensionPixelSize(R.dimen.burn_countdown_margin)
        requireBinding().captionText.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            rightMargin = (image.width.toFloat() - rect.right).toInt().coerceAtLeast(0) + inset
            bottomMargin = (
                image.height.toFloat() - rect.bottom
                ).toInt().coerceAtLeast(statusBarInset) + inset
        }
    }

    /**
     * Linear map from progress to milliseconds; with no player or a negative duration it returns
     * 0.
     */
    private fun progressToMillis(progress: Int): Long {
        return (player?.durationMs?.coerceAtLeast(0L) ?: 0L) * progress /
            requireBinding().seekBar.max
    }

    /**
     * The indicator is 1-based and shown only for more than one image: position 0 of 4 is
     * formatted as page 1 of 4.
     */
    private fun showPageIndicator(position: Int, count: Int) {
        requireBinding().durationText.isVisible = count > 1
        requireBinding().durationText.text = getString(R.string.image_page_indicator, position + 1, count)
    }

    /**
     * Only image mode, burn mode included, gets the preview enter and exit animations; video and
     * unknown types use the default.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (mediaType != TYPE_IMAGE) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        val animationRes = if (enter) R.anim.preview_enter else R.anim.preview_exit
        return AnimationUtils.loadAnimation(requireContext(), animationRes)
    }

    /**
     * The secure flag is restored before the fragment resumes. Since onPause always ends a burn
     * message, returning to a burn preview closes it.
     */
    override fun onResume() {
        if (!isHidden) enableSecureWindow()
        super.onResume()
        if (isBurnMode && burnFinished && !isHidden) {
            navigateUp()
            return
        }
        // Resumes with the play state saved in onPause; outside video mode there is no player.
        player?.play(playbackSnapshot.playWhenReady)
    }

    /**
     * Leaving the foreground ends a burn message for good, without navigating. The player state is
     * saved before pausing so onResume and playVideo can restore it.
     */
    override fun onPause() {
        dismissBurnMessage(false)
        userSeeking = false
        seeking = false
        player?.let { value ->
            playbackSnapshot = value.snapshot
            value.pause()
        }
        super.onPause()
    }

    override fun onStop() {
        player?.let { value ->
            playbackSnapshot = value.snapshot
            value.pause()
        }
        super.onStop()
    }

    /**
     * Only secure content reacts: hiding ends a burn message, hides the root so nothing is drawn,
     * and drops FLAG_SECURE; showing re-adds the flag before making the root visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (isSecureContent && view != null) {
            if (hidden) {
                dismissBurnMessage(false)
                requireBinding().root.visibility = View.GONE
                disableSecureWindow()
            } else {
                enableSecureWindow()
                requireBinding().root.visibility = View.VISIBLE
            }
        }
        super.onHiddenChanged(hidden)
    }

    /**
     * The snapshot saved in onDestroyView survives a view recreation, but is dropped once the
     * fragment itself is destroyed.
     */
    override fun onDestroy() {
        playbackSnapshot = PlayerSnapshot()
        super.onDestroy()
    }

    /**
     * The player's callbacks are swapped for empty ones before release, so the fragment's handlers
     * are detached from the player first. For secure content the root is hidden and the image
     * cleared before the view goes, and the flag is cleared only after super.onDestroyView.
     */
    override fun onDestroyView() {
        dismissBurnMessage(false)
        pageChangeCallback?.let(requireBinding().pager::unregisterOnPageChangeCallback)
        pageChangeCallback = null
        player?.let { value ->
            playbackSnapshot = value.snapshot
            value.setOnStateChanged {}
            value.setOnRenderingChanged {}
            value.setOnFirstFrame {}
            value.setOnCompletion {}
            value.release()
        }
        player = null
        firstFrameRendered = false
        userSeeking = false
        seeking = false
        if (isSecureContent) {
            requireBinding().root.visibility = View.GONE
            Glide.with(requireBinding().previewImage).clear(requireBinding().previewImage)
            requireBinding().previewImage.setImageDrawable(null)
        }
        super.onDestroyView()
        disableSecureWindow()
    }

    override fun isDarkStatusIcons(): Boolean = darkStatusIcons

    companion object {
        private const val ARG_MEDIA_PATH = "media_path"
        private const val ARG_MEDIA_TYPE = "media_type"
        private const val ARG_IMAGE_PATH_LIST = "image_path_list"
        private const val ARG_IMAGE_URL_LIST = "image_url_list"
        private const val ARG_IMAGE_RES_LIST = "image_res_list"
        private const val ARG_IMAGE_POSITION = "image_position"
        private const val ARG_BURN_MESSAGE_ID = "burn_message_id"
        private const val ARG_SECURE_CONTENT = "secure_content"
        private const val TYPE_VIDEO = "video"
        private const val TYPE_IMAGE = "image"

        /**
         * Builds a single-media preview; TYPE_VIDEO's value selects video, and any other type
         * shows mediaPath as an image.
         */
        fun createMediaBundle(mediaPath: String, mediaType: String, secureContent: Boolean = false): Bundle {
            return bundleOf(
                ARG_MEDIA_PATH to mediaPath,
                ARG_MEDIA_TYPE to mediaType,
                ARG_SECURE_CONTENT to secureContent,
            )
        }

        /**
         * A burn preview carries only the message id, so imageItems and mediaPath stay empty; the
         * content comes from the view model.
         */
        fun createBurnBundle(messageId: String): Bundle {
            return bundleOf(
                ARG_BURN_MESSAGE_ID to messageId,
                ARG_MEDIA_TYPE to TYPE_IMAGE,
                ARG_SECURE_CONTENT to true,
            )
        }

        /**
         * All three lists are always written, even when empty, and imageItems treats an empty list
         * the same as an absent one.
         */
        fun createImageBundle(
            imagePaths: List<String> = emptyList(),
            imageUrls: List<String> = emptyList(),
            imageResList: List<Int> = emptyList(),
            position: Int = 0,
        ): Bundle {
            return bundleOf(
                ARG_IMAGE_PATH_LIST to ArrayList(imagePaths),
                ARG_IMAGE_URL_LIST to ArrayList(imageUrls),
                ARG_IMAGE_RES_LIST to imageResList.toIntArray(),
                ARG_IMAGE_POSITION to position,
                ARG_MEDIA_TYPE to TYPE_IMAGE,
            )
        }

        /**
         * A video at the position opens alone by its videoUrl. Otherwise blank image URLs are
         * dropped and the position counts only earlier non-blank ones: items A, blank, B with
         * position 2 give URLs A and B and position 1. If every URL is blank, the URL list is
         * empty, so imageItems falls back to the resource ids with the original position.
         */
        fun createArgs(items: List<SocialImageItem>, position: Int): Bundle {
            val current = items.getOrNull(position)
            if (current?.isVideo == true) {
                return createMediaBundle(current.videoUrl, TYPE_VIDEO)
            }
            val imageUrls = items.mapNotNull { item ->
                item.imageUrl.takeIf(String::isNotBlank)
            }
            return if (items.any { it.imageUrl.isNotBlank() }) {
                createImageBundle(
                    imagePaths = emptyList(),
                    imageUrls = imageUrls,
                    imageResList = emptyList(),
                    position = items.filterIndexed { index, item ->
                        index < position && item.imageUrl.isNotBlank()
                    }.size,
                )
            } else {
                createImageBundle(
                    imagePaths = emptyList(),
                    imageUrls = imageUrls,
                    imageResList = items.map { item -> item.imageRes },
                    position = position,
                )
            }
        }
    }
}
