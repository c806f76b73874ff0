/*
 * Shows a screen where a host picks a cover image, enters a title and creates a live room, with a
 * camera preview running behind the form. The preview controller is created in onResume and
 * released in onPause. A controller that is still releasing is parked in releasedController, so
 * the next preview, or the handoff to the room, waits for that release to finish first. Loading
 * state and create events from the view model are collected only while the activity is started. On
 * success the pusher is released and awaited, then LiveRoomActivity opens and this screen
 * finishes.
 */
package com.dx.show.ui.activities.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.logging.load
import app.logging.setDebouncedClickListener
import app.resources.DrawableIds
import app.resources.ResourceIds2
import app.ui.state.NavigationBarStyle
import app.toast.ToastHelper
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.util.ChatBackgroundController
import com.dx.show.app.core.util.LocalMediaPreview
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomMode
import com.dx.show.app.live.LivePusherController
import com.dx.show.app.viewmodel.LiveCreateViewModel
import com.dx.show.app.viewmodel.CreateRoomEvent
import com.dx.show.databinding.ActivityLiveCreateBinding
import kotlinx.coroutines.launch

class LiveCreateActivity : BaseActivity<LiveCreateViewModel, ActivityLiveCreateBinding>() {

    private val keepScreenOn = true
    /**
     * Local path of the picked cover, empty until a pick succeeds; it is sent as coverPath when
     * the room is created.
     */
    private var coverUrl = ""
    private var isCoverPicked = false
    private var isPreviewEnabled = false
    /**
     * The controller currently previewing, or null when none exists or it has been handed over for
     * release.
     */
    private var pusherController: LivePusherController? = null
    /**
     * Holds a controller whose release was started without waiting, so later code can suspend
     * until it is actually done.
     */
    private var releasedController: LivePusherController? = null
    /**
     * Tracks the coroutine that creates the preview, so onResume does not start a second creation
     * and onPause can cancel a pending one.
     */
    private var previewJob: kotlinx.coroutines.Job? = null

    override val isFullScreen get() = keepScreenOn
    override val isStatusBarDarkFont get() = isCoverPicked
    override val isPaddingWithIme get() = isPreviewEnabled

    override fun initPage(savedInstanceState: Bundle?) {
        bindInset(this, NavigationBarStyle.create())
        binding.overlayFrame.setDebouncedClickListener { openImagePicker() }
        binding.counterText.setDebouncedClickListener {
            hideKeyboard(binding.messageInput)
            // A null input text becomes an empty title; the view model receives it as typed,
            // untrimmed.
            viewModel.createRoom(
                context = applicationContext,
                title = binding.messageInput.text?.toString().orEmpty(),
                description = "",
                coverPath = coverUrl
            )
        }
        applyInsets()
        lifecycleScope.launch {
            // The collectors are cancelled when the activity stops and relaunched on each start,
            // so no UI updates run while it is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.isLoading.collect { loading ->
                        binding.counterText.isEnabled = !loading
                        binding.counterText.text = getString(
                            if (loading) ResourceIds2.creating_live else ResourceIds2.create_live
                        )
                        if (loading) {
                            showActivityLoading(getString(ResourceIds2.creating_live_hint))
                        } else {
                            dismissActivityLoading()
                        }
                    }
                }
                launch {
                    viewModel.eventFlow.collect { event ->
                        when (event) {
                            is CreateRoomEvent.Created -> {
                                // Suspends until the preview controller has fully released, so the
                                // room screen is not opened while this preview is still shutting
                                // down.
                                releasePusherAndAwait()
                                LiveRoomActivity.open(
                                    context = this@LiveCreateActivity,
                                    roomId = event.room.id,
                                    isHost = true,
                                    roomGroupId = event.room.groupId.orEmpty()
                                )
                                finish()
                            }

                            is CreateRoomEvent.Failed -> {
                                ToastHelper.showToast(
                                    message = event.message,
                                    type = ToastType.Confirmation
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun applyInsets() {
        // Base margins are read once, before observing, so each inset callback adds to the
        // original value instead of stacking up; for example base 16 plus left inset 24 gives 40,
        // and a later inset of 0 gives 16 again.
        val baseLeft = (binding.actionBar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        val baseRight = (binding.actionBar.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
        observeSystemBarsState { insets ->
            binding.actionBar.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                leftMargin = baseLeft + insets.left
                rightMargin = baseRight + insets.right
            }
        }
    }

    private fun openImagePicker() {
        val config = ChatBackgroundController.MediaSelectorConfig(
            mediaType = ChatBackgroundController.MediaType.IMAGE_ONLY,
            maxSelectNum = 1,
            mediaSelectMode = ChatBackgroundController.MediaSelectMode.AUTO
        )
        imagePicker.openMediaSelector(config)
    }

    private val imagePicker = ChatBackgroundController(this, { selectedList ->
        val first = selectedList.firstOrNull()?.path?.takeIf { it.isNotBlank() }
        if (first == null) {
            ToastHelper.showToast(
                message = getString(ResourceIds2.cover_pick_failed),
                type = ToastType.Confirmation
            )
            return@ChatBackgroundController
        }
        coverUrl = first
        binding.leadingIcon.load(
            LocalMediaPreview.create(this@LiveCreateActivity, first),
            DrawableIds.cover_placeholder,
            DrawableIds.cover_placeholder
        )
        binding.trailingIcon.isVisible = false
    })

    // Hands the active controller over to releasedController so a later caller can await its release.
    private fun releasePusher() {
        val controller = pusherController ?: return
        pusherController = null
        releasedController = controller
        controller.release()
    }

    /**
     * It reads releasedController after releasePusher, so it also waits on a release that was
     * started earlier from onPause. It clears the field only if the same controller is still
     * there, in case another handoff replaced it while this call was suspended.
     */
    private suspend fun releasePusherAndAwait() {
        releasePusher()
        val controller = releasedController ?: return
        controller.releaseAndAwait()
        if (releasedController === controller) {
            releasedController = null
        }
    }

    private fun startPreview() {
        // Skips work when a controller already exists or a creation is still running, since
        // onResume can fire repeatedly.
        if (pusherController != null) return
        if (previewJob?.isActive == true) return
        previewJob = lifecycleScope.launch {
            // A controller released in onPause may still be shutting down, so creation waits for
            // it before building a new one.
            releasedController?.let {
                it.releaseAndAwait()
                if (releasedController === it) {
                    releasedController = null
                }
            }
            // create returns a Result: success stores and starts the controller, and failure only
            // shows a toast, leaving pusherController null so the next onResume tries again.
            LivePusherController.create(
                context = this@LiveCreateActivity,
                previewContainer = binding.contentFrame,
                mode = LiveRoomMode.STANDARD
            ).onSuccess { controller ->
                pusherController = controller
                // This collector is launched in lifecycleScope rather than inside previewJob, so
                // it keeps running after the preview job finishes and lasts until the activity is
                // destroyed.
                lifecycleScope.launch {
                    controller.errors.collect { error ->
                        ToastHelper.showToast(
                            message = error.message ?: getString(ResourceIds2.live_pusher_error),
                            type = ToastType.Confirmation
                        )
                    }
                }
                controller.startPreview()
            }.onFailure { error ->
                ToastHelper.showToast(
                    message = error.message ?: getString(ResourceIds2.live_pusher_error),
                    type = ToastType.Confirmation
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        startPreview()
    }

    override fun onPause() {
        // Cancels a creation still in progress; a controller that was already created is handed to
        // releasePusher on the next line instead.
        previewJob?.cancel()
        previewJob = null
        releasePusher()
        super.onPause()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LiveCreateActivity::class.java))
        }
    }
}
