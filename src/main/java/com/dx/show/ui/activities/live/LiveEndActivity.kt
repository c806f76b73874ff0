/*
 * Shows the end-of-live summary for one room. The launcher packs the room's fields and a
 * statistics flag into intent extras. The activity rebuilds a LiveRoomVO from those extras and
 * renders it at once, then fetches fresh room info and renders again. Every way out, whether the
 * close button, the action area or back, opens the main screen and finishes this activity.
 */
package com.dx.show.ui.activities.live

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.dx.show.app.core.base.BaseActivity
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.util.formatLong
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveRoomVO
import com.dx.show.app.data.repository.LiveRepository
import com.dx.show.app.live.LiveDurationFormatter
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.ActivityLiveEndBinding
import com.dx.show.app.core.teenmode.TeenModeManager
import app.logging.CrashLogger as Logger
import app.logging.setDebouncedClickListener as debouncedClick
import app.resources.ResourceIds
import app.ui.state.NavigationBarStyle
import app.toast.ToastHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

class LiveEndActivity : BaseActivity<BaseViewModel, ActivityLiveEndBinding>() {

    override val isImmersiveEnabled: Boolean
        get() = false
    override val isStatusBarDarkFont: Boolean
        get() = false
    override val isPaddingWithIme: Boolean
        get() = true

    /**
     * Defaults to true when the extra is absent, so only an explicit false hides the statistics
     * container.
     */
    val showStatistics by lazy {
        intent.getBooleanExtra("live_end_show_statistics", true)
    }

    /**
     * Built from the launch extras on first access. Missing strings become empty, except the two
     * times, which stay null, and missing counts become 0.
     */
    private val endRoom by lazy {
        LiveRoomVO(
            roomId = intent.getStringExtra("live_end_room_id").orEmpty(),
            anchorId = intent.getStringExtra("live_end_anchor_id").orEmpty(),
            anchorShowId = intent.getStringExtra("live_end_anchor_show_id").orEmpty(),
            anchorAvatar = intent.getStringExtra("live_end_anchor_avatar").orEmpty(),
            actualStartTime = intent.getStringExtra("live_end_actual_start_time"),
            actualEndTime = intent.getStringExtra("live_end_actual_end_time"),
            uniqueViewerCount = intent.getLongExtra("live_end_unique_viewer_count", 0L),
            peakOnlineCount = intent.getLongExtra("live_end_peak_online_count", 0L),
        )
    }

    private fun initClickListeners() {
        binding.closeButton.debouncedClick { navigateToMain() }
        binding.actionLayout.debouncedClick { navigateToMain() }
        // Enabled from the start and tied to this activity's lifecycle, so back goes to the main
        // screen like the buttons do.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateToMain()
                }
            },
        )
    }

    override fun initPage(savedInstanceState: Bundle?) {
        // Stops before any binding or network work when the room has no id, because the fetch
        // below needs it.
        if (endRoom.id.isBlank()) {
            ToastHelper.showToast("", ToastType.Confirmation)
            finish()
            return
        }

        bindInset(this, NavigationBarStyle.create())
        initInsets()
        initClickListeners()
        binding.contentContainer.visibility = if (showStatistics) View.VISIBLE else View.GONE
        // Fills the screen from the extras right away, and loadFinalStatistics re-renders it with
        // the fetched data.
        bindRoomInfo(endRoom)
        loadFinalStatistics()
    }

    private fun initInsets() {
        // Base padding is read once, so each inset callback adds to the layout's own padding
        // instead of stacking. With base top 16 and inset 24 the result is 40, and a later inset
        // of 30 gives 46, not 70.
        val paddingLeft = binding.root.paddingLeft
        val paddingTop = binding.root.paddingTop
        val paddingRight = binding.root.paddingRight
        val paddingBottom = binding.root.paddingBottom
        observeSystemBarsState { insets ->
            binding.root.setPadding(
                paddingLeft + insets.left,
                paddingTop + insets.top,
                paddingRight + insets.right,
                paddingBottom + insets.bottom,
            )
        }
    }

    fun loadFinalStatistics() {
        showActivityLoading(getString(ResourceIds.liveEndLoading))
        // Runs in the lifecycle scope, and the finally block dismisses the loading view on
        // success, failure or cancellation.
        lifecycleScope.launch {
            try {
                runCatching { LiveRepository.fetchRoomInfo(endRoom.id) }
                    .onSuccess(::bindRoomInfo)
                    .onFailure { throwable ->
                        if (throwable is CancellationException) {
                            throw throwable
                        }
                        Logger.error("LiveEndActivity", "Failed to load final live room statistics", throwable)
                        ToastHelper.showToast(throwable.message.orEmpty(), ToastType.Confirmation)
                    }
            } finally {
                dismissActivityLoading()
            }
        }
    }

    private fun bindRoomInfo(room: LiveRoomVO) {
        // Called first with endRoom and then with fetched data, so blank fetched fields fall back
        // to the launch extras.
        val avatarUrl = room.anchorAvatar.ifBlank { endRoom.anchorAvatar }
        binding.avatarView.setAvatar(avatarUrl)

        // Prefer the show id, then the anchor id; fetched values first, launch extras as fallback.
        val anchorName = room.anchorShowId.ifBlank { endRoom.anchorShowId }.ifBlank {
            room.anchorId.ifBlank { endRoom.anchorId }
        }
        // If the fetched and extra show ids are blank, the fetched anchor id is blank and the
        // extra anchor id is "a7", the name is "a7". When all four are blank, the name is hidden.
        binding.nameText.isVisible = anchorName.isNotBlank()
        binding.nameText.text = getString(ResourceIds.liveEndAnchorId, anchorName)

        val duration = LiveDurationFormatter.durationSeconds(
            startTime = room.actualStartTime,
            endTime = room.actualEndTime,
        )
        // When no duration can be derived, the details layout is hidden and statusText keeps its
        // earlier text.
        binding.detailsLayout.isVisible = duration != null
        duration?.let {
            binding.statusText.text = getString(
                ResourceIds.liveEndDuration,
                LiveDurationFormatter.formatDuration(it),
            )
        }

        binding.noteText.text = room.uniqueViewerCount.formatLong()
        binding.timeText.text = 0L.formatLong()
        binding.countText.text = 0L.formatLong()
        binding.dateText.text = 0L.formatLong()
        binding.priceText.text = 0L.formatLong()
        binding.amountText.text = room.peakOnlineCount.formatLong()
    }

    private fun navigateToMain() {
        // These flags reuse an existing main activity and clear everything above it rather than
        // stacking a new copy.
        startActivity(
            TeenModeManager.createMainIntent(this,
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP,
            ),
        )
        finish()
    }

    companion object {
        /**
         * These extra keys must match the ones read by endRoom and showStatistics. A mismatched
         * key falls back to its default, and a blank room id makes initPage finish at once.
         */
        fun start(context: Context, room: LiveRoomVO, showStatistics: Boolean) {
            context.startActivity(
                Intent(context, LiveEndActivity::class.java).apply {
                    putExtra("live_end_room_id", room.id)
                    putExtra("live_end_anchor_id", room.anchorId)
                    putExtra("live_end_anchor_show_id", room.anchorShowId)
                    putExtra("live_end_anchor_avatar", room.anchorAvatar)
                    putExtra("live_end_actual_start_time", room.actualStartTime)
                    putExtra("live_end_actual_end_time", room.actualEndTime)
                    putExtra("live_end_unique_viewer_count", room.uniqueViewerCount)
                    putExtra("live_end_peak_online_count", room.peakOnlineCount)
                    putExtra("live_end_show_statistics", showStatistics)
                },
            )
        }
    }
}
