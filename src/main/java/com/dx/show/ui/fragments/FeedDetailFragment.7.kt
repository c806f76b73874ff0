package com.dx.show.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.PlayerState
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.FeedSource
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.databinding.PopupSocialDetailMenuBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import com.dx.show.ui.widgets.PlaybackVideoController
import app.episodes.EpisodeSheetController
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import insets.ImeStateProvider
import app.resources.ResourceIds

class FeedDetailFragment :
    BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    var autoPlayPending = false
    var forceRefresh = false
    var currentItem: FeedVideoItem? = null
    var isEpisodeSheetShown = false
    var initialCommentPanelOpened = false
    lateinit var playerDisplayView: PlaybackDisplayView
    lateinit var pagerAdapter: FeedVideoPagerAdapter
    var menuPopup: PopupWindow? = null
    lateinit var pagerRecyclerView: RecyclerView
    lateinit var episodeSheetController: EpisodeSheetController
    lateinit var descriptionDialog: PlaybackDescriptionDialog
    lateinit var panelVideoController: PlaybackVideoController
    var commentSyncPaused = false
    var currentPosition = 0
    var scrollState = ViewPager2.SCROLL_STATE_IDLE
    val itemIndexById = mutableMapOf<String, Int>()
    val handledItemIds = mutableSetOf<String>()
    val reportedItemIds = mutableSetOf<String>()
    val preloadedItemIds = mutableSetOf<String>()
    var playerStateStore = VideoPlayer2.PlayerSnapshot()
    var currentItemId: String = ""
    var feedItems: List<FeedVideoItem> = emptyList()
    var feedIndexById: Map<String, Int> = emptyMap()
    var currentSeriesId: String = ""
    val pageChangeCallback: ViewPager2.OnPageChangeCallback
    val childAttachStateChangeListener: RecyclerView.OnChildAttachStateChangeListener

    override fun initView(savedInstanceState: Bundle?) {
        currentPosition = 0
        autoPlayPending = false
        forceRefresh = false
        // Reuses the parent host's player snapshot when one exists. Otherwise the fresh default
        // snapshot stays.
        findParentFeedHost()?.playerSnapshot?.let { playerStateStore = it }
        currentItemId = ""
        feedItems = emptyList()
        feedIndexById = emptyMap()
        commentSyncPaused = false
        // Restored from saved state so a recreated view knows whether the first comment panel was
        // already opened.
        initialCommentPanelOpened =
            savedInstanceState?.getBoolean("state_initial_comment_panel_opened") ?: false
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)
        initPlayer()
        panelVideoController = PlaybackVideoController(
            { playerDisplayView.parent as? View },
            { videoPlayer.getPlaybackSpeed() },
            // 仅在宿主 Activity 提供的 insets 就绪时返回顶部高度
            { (activity as? ImeStateProvider)?.insetsFlow?.value?.takeIf { it.isReady }?.top }
        )
        descriptionDialog = PlaybackDescriptionDialog(
            layoutInflater,
            { keyword: String ->
                navigateFromDialog(ResourceIds.homeSearchFragment, HomeSearchFragment.createArgs(keyword))
            },
            ::onDescriptionDialogShown,
            panelVideoController::onDialogVisibilityChanged,
            { content: View, onDismiss: () -> Unit ->
                showContentDialog(content, draggable = false, onDismiss = onDismiss)
            }
        )
        val binding = requireBinding()
        val feedViewModel = getViewModel()
        val showBack = isShowBackEnabled()
        val preloadEnabled = !isHomePlaybackFeedMode()
        val fromProfile = parseFeedArgs().source == FeedSource.PROFILE
        pagerAdapter = FeedVideoPagerAdapter(
            ArrayList(),
            { handleBackPressed() },
            { item ->
                if (item.isLive) {
                    // Live items stop their preview, while other items pause playback before
                    // navigating to the profile.
                    stopLivePreview()
                } else {
                    pausePlayback()
                }
                navigate(
                    ResourceIds.userProfileFragment,
                    UserProfileFragment.createArgs(item.nickname, item.creatorId, item.avatarUrl)
                )
            },
            { item, follow -> getViewModel().toggleFollow(item.creatorId, item.id, follow) },
            { item -> openComments(item) },
            { item, liked ->
                if (item.isShortDrama) {
                    // Short dramas pass the whole item, while other videos pass only the id.
                    getViewModel().toggleDramaLike(item, liked)
                } else {
                    getViewModel().toggleVideoLike(item.id, liked)
                }
            },
            { item -> openShare(item) },
            descriptionDialog::show,
            ::showSocialMenu,
            ::onItemBound,
            { item, collected ->
                if (item.isShortDrama) {
                    getViewModel().toggleDramaCollect(item, collected)
                } else {
                    getViewModel().toggleVideoCollect(item.id, collected)
                }
            },
            { item ->
                if (getTaggedBinding("feed_play_toggle", binding) != null) {
                    togglePlay(item)
                }
            },
            { item -> openEpisodes(item) },
            ::onItemUpdated,
            { item, position, phase -> applyPlaybackPhase(item, position, phase) },
            { if (::videoPlayer.isInitialized) videoPlayer.getCurrentPosition() else 0L },
            { item, speed -> onPlaybackSpeedSelected(item, speed) },
            showBack,
            preloadEnabled,
            fromProfile,
            feedViewModel::isVideoLocked
        )
        episodeSheetController = EpisodeSheetController(
            requireBinding().episodeSheet,
            requireBinding().viewEpisodeSheetScrim,
            viewLifecycleOwner.lifecycleScope,
            { onEpisodeSheetDismissed() },
            { selectedItem, index, episode -> onEpisodeSelected(selectedItem, index, episode) }
        )
        val viewPager = requireBinding().viewPager
        viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Home playback feed mode keeps the default offscreen limit. Other modes keep one
        // neighbouring page alive on each side.
        viewPager.offscreenPageLimit =
            if (isHomePlaybackFeedMode()) ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT else 1
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(pageChangeCallback)
        // ViewPager2 hosts its pages in a RecyclerView at child 0. Prefetch is turned off for it
        // in home playback feed mode.
        if (isHomePlaybackFeedMode()) {
            (viewPager.getChildAt(0) as? RecyclerView)?.layoutManager?.isItemPrefetchEnabled = false
        }
        // The callback uses both pagerAdapter and episodeSheetController, so both must be assigned
        // before this line.
        observeSystemBarInsets { systemBarInsets ->
            pagerAdapter.setSystemBarInsets(systemBarInsets.top, systemBarInsets.bottom)
            episodeSheetController.setSystemBarInsets(systemBarInsets.top, systemBarInsets.bottom)
        }
        pagerRecyclerView = requireBinding().viewPager.getChildAt(0) as RecyclerView
        // Notified as pages attach to or detach from the pager's RecyclerView.
        pagerRecyclerView.addOnChildAttachStateChangeListener(childAttachStateChangeListener)
        setupRefreshLayout()
        setupClickListeners()
        startFlowCollectors()
        loadFeedItems()
    }

    fun isPreparingOrInitialized(status: PlayerState): Boolean {
        return status == PlayerState.PREPARING || status == PlayerState.INITIALIZED
    }

    fun showSocialMenu(item: FeedVideoItem, anchorView: View) {
        // The menu is only offered for items that pass the follow-eligibility check.
        if (!isEligibleForFollow(item)) return
        // 确保只显示一个弹窗
        menuPopup?.dismiss()
        val inflater = LayoutInflater.from(requireContext())
        val menuBinding = PopupSocialDetailMenuBinding.inflate(inflater)
        // Only the second option is shown. All other options and every separator are hidden.
        menuBinding.fourthOption.visibility = View.GONE
        menuBinding.bottomSeparator.visibility = View.GONE
        menuBinding.thirdOption.visibility = View.GONE
        menuBinding.middleSeparator.visibility = View.GONE
        menuBinding.firstOption.visibility = View.GONE
        menuBinding.topSeparator.visibility = View.GONE
        menuBinding.secondOption.visibility = View.VISIBLE
        val menuView = menuBinding.root
        // The popup is not laid out yet, so it is measured with UNSPECIFIED specs to get its
        // natural width for the x offset.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        menuView.measure(widthSpec, heightSpec)
        val menuWidth = menuView.measuredWidth

        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        // Right-aligns the menu to the anchor's right edge and clamps it at 0 so it stays on
        // screen. For example, an anchor at x=900, width 60, with a 300px menu gives 660. An
        // anchor at x=100 would give -140, which becomes 0.
        val x = (location[0] + anchorView.width - menuWidth).coerceAtLeast(0)
        // 弹窗 y = anchor 底部 - 2dp
        val overlapPx = (2 * resources.displayMetrics.density).toInt()
        val y = location[1] + anchorView.height - overlapPx
        // A focusable popup takes touches and back presses, so tapping outside or pressing back
        // dismisses it.
        val popup = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = true
        popup.elevation = 8f
        // With clipping off, the popup may extend past the screen edges instead of being pushed
        // inside them.
        popup.isClippingEnabled = false
        popup.setAttachedInDecor(true)
        // A non-null background is needed for outside touches to dismiss the popup on every API
        // level.
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.setOnDismissListener {
            // Clears the field only if it still points at this popup, so a late dismiss of an
            // older popup cannot null out a newer one.
            if (menuPopup === popup) {
                menuPopup = null
            }
        }
        menuBinding.secondOption.setOnClickListener {
            popup.dismiss()
            getViewModel().removeItem(item)
        }
        popup.showAtLocation(requireActivity().window.decorView, Gravity.NO_GRAVITY, x, y)
        menuPopup = popup
    }
}
