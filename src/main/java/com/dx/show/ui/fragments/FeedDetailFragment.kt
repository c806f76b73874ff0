package com.dx.show.ui.fragments

import android.view.View
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.episodes.EpisodeSheetController
import app.homefeed.HomeFeedItemSource
import app.ui.common.DetailCallback
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.Refreshable
import app.ui.common.ShareHandler
import app.ui.state.NavigationBarStyle
import com.dx.show.app.adapter.FeedVideoPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.VideoPlayer2
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.live.LivePlayerController
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.app.viewmodel.HistoryViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.FrameDriver
import com.dx.show.ui.widgets.PanelListener
import com.dx.show.ui.widgets.PlaybackDescriptionDialog
import com.dx.show.ui.widgets.PlaybackDisplayView
import com.dx.show.ui.widgets.SharedElementTransition
import kotlinx.coroutines.Job

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback,
    PanelListener {

    private val loadingState =
        NavigationBarStyle.create(false)

    private var feedSource = ""
    private var currentVideoKey = ""
    private var currentSeriesId = ""
    private var feedItems: List<FeedVideoItem> = emptyList()
    private var episodeIndexMap: Map<String, Int> = emptyMap()
    private var pendingPageIndex = -1
    private var currentPageIndex = -1
    private var currentItemKey = ""
    private var lastIndex = -1
    private var currentItemId = ""
    private var currentFeedKey = ""
    private var pendingDramaId = ""
    private var initialPosition = -1
    private var currentPosition = 0
    private var detailListener: Refreshable? = null
    private var detailCallback: DetailCallback? = null
    private var commentSyncPaused = false
    private var initialCommentPanelOpened = false

    private var liveItemId = ""
    private var carriedUrl = ""
    private var carriedTitle = ""
    private var carriedCover = ""
    private var carriedSource = ""
    private var carriedId = ""
    private var isSeeking = false

    /**
     * Created disabled, so back presses pass through until it is enabled. Checks run in a fixed
     * order: the short-drama comment panel closes first, then the episode sheet, gift, comment and
     * share panels, and only one closes per press. If none is open, the press is consumed and
     * nothing happens.
     */
    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            when {
                childFragmentManager.findFragmentByTag("feed_short_drama_comment_fragment") != null -> {
                    onCloseRequested()
                }

                // The controller is lateinit, so the isInitialized check keeps a back press that
                // comes before it is assigned from throwing.
                this@FeedDetailFragment::episodeSheetController.isInitialized &&
                    episodeSheetController.isExpanded() -> dismissEpisodeSheet()
                childFragmentManager.findFragmentByTag("feed_gift_fragment") != null -> closeFeedPanel()
                childFragmentManager.findFragmentByTag("feed_comment_fragment") != null -> onDismiss2()
                childFragmentManager.findFragmentByTag("feed_share_fragment") != null -> onShareCancelled()
                else -> {}
            }
        }
    }
    private var isSwitching = false
    private var scrollState = 0
    private var pendingPosition = 0
    private var retryCount = 0

    private val indexByVideoId = mutableMapOf<String, Int>()
    private val excludedIds = mutableSetOf<String>()
    private val followedKeys = mutableSetOf<String>()
    private val dismissedItemIds = mutableSetOf<String>()
    private val handledItemIds = mutableSetOf<String>()
    private var autoPlayPending = false
    private var forceRefresh = false
    private var isAutoPlayPaused = false
    private var playbackPositionMs = 0L
    private var pollInterval = 30L
    private var currentItem: FeedVideoItem? = null
    private var progressPersisted = false
    private var loadJob: Job? = null
    private var isActivePage = false
    private var livePlayerController: LivePlayerController? = null
    private var isEpisodeSheetShown = false
    private var autoPlayEnabled = false
    private var liveJob: Job? = null
    private var currentPlayItemKey: String? = null
    private var feedLoadJob: Job? = null
    private var lastItemId: String? = null
    private var dataLoading = false
    private lateinit var pagerAdapter: FeedVideoPagerAdapter
    private lateinit var pagerRecyclerView: RecyclerView
    private lateinit var playerDisplayView: PlaybackDisplayView
    private lateinit var videoPlayer: VideoPlayer2
    private var heartbeatJob: Job? = null
    private var commentJob: Job? = null
    private var autoScrollJob: Job? = null
    private var pendingItemId: String? = null
    private var enterLiveJob: Job? = null
    private lateinit var episodeSheetController: EpisodeSheetController
    private lateinit var descriptionDialog: PlaybackDescriptionDialog
    private var playbackState = VideoPlayer2.PlayerSnapshot()
    private lateinit var panelVideoController: SharedElementTransition
    private var sharePanelClosePending = false
    private var menuPopup: PopupWindow? = null
    private var autoAdvanceBlocked = false
    private var rotationNeedsReset = false

    // Persists playback progress every 300 ms while the view exists.
    private val delayedRefreshTask = object : Runnable {
        override fun run() {
            if (!isAdded || view == null) return
            saveProgress(ProgressSaveMode.PersistOnly, persist = false)
            // The task re-posts itself on the pager, so it keeps running until the fragment
            // detaches or its view is gone.
            binding.viewPager.postDelayed(this, 300L)
        }
    }

    /**
     * Moves the current feed key into pendingDramaId and clears it before pausing, so a later
     * resume can find which drama was active.
     */
    private val hideRunnable = Runnable {
        pendingDramaId = currentFeedKey
        currentFeedKey = ""
        onPauseRequested()
    }

    /**
     * The first lambda gates all frames: no updates while detached, while comment sync is paused,
     * while the page is not visible and resumed, or during a seek.
     */
    private val backPressedCallbackHolder = FrameDriver(
        {
            isAdded && view != null && !commentSyncPaused && isVisibleAndResumed() && !isSeeking
        },
        { key, position, duration ->
            if (key == getCurrentItemKeyValue()) {
                onPositionUpdated(position, duration)
            }
        }
    )

    private val pageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                scrollState = state
                // Any drag or settle collapses the detail panel and notifies the view model before
                // the state-specific handling below.
                if (state != ViewPager2.SCROLL_STATE_IDLE) {
                    viewModel.onFeedPageChanging()
                    viewModel.onFeedScrolling()
                    binding.detailPanelView.collapse()
                }
                when (state) {
                    ViewPager2.SCROLL_STATE_DRAGGING -> {
                        clearPendingState()
                        pagerAdapter.setDramaRecordVisibility(
                            pagerRecyclerView,
                            visible = true
                        )
                        // Remembers the page where the drag began. It goes back to -1 on idle, so
                        // -1 means no drag is in progress.
                        pendingPageIndex = binding.viewPager.currentItem
                    }

                    ViewPager2.SCROLL_STATE_IDLE -> {
                        applyPagerScale(animate = true)
                        // Playback refresh is deferred until attached, because the idle event can
                        // arrive while the view is being torn down.
                        runWhenAttached("feed_page_idle") { refreshPlayback() }
                        pendingPageIndex = -1
                    }

                    else -> pagerAdapter.setDramaRecordVisibility(
                        pagerRecyclerView,
                        visible = true
                    )
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                onScrollProgress(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.onFeedPageChanging()
                // Order matters: scroll state is updated before playback refresh, and
                // page-specific setup runs last.
                onPageScrolled2(position)
                refreshPlayback()
                onPageSelected2(position)
            }
        }
    private val childAttachListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                // A holder being removed reports NO_POSITION. Only the holder for the current page
                // runs selection setup, which covers a page view that attaches after
                // onPageSelected has already fired.
                val pos = pagerRecyclerView.getChildViewHolder(view).bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION && pos == binding.viewPager.currentItem) {
                    runWhenAttached("feed_child_attached") { onPageSelected2(pos) }
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        }

    private fun dismissShareFragment(shareFragment: Fragment) {
        // Committing after state is saved would throw IllegalStateException. In that case the
        // share fragment simply stays attached.
        if (!isAdded || childFragmentManager.isDestroyed || childFragmentManager.isStateSaved) return
        val callbackBinding = bindingForCallback("feed_panel_commit") ?: return
        childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            remove(shareFragment)
            // The pending flag is cleared even if the view check below fails. Only the container
            // hiding and input update are skipped then.
            runOnCommit {
                sharePanelClosePending = false
                bindingForCallback("feed_panel_commit", callbackBinding)
                    ?: return@runOnCommit
                binding.shareContainer.visibility = View.GONE
                updateUserInputState()
            }
        }.commit()
    }

    /**
     * Returns null whenever the parent is not a HomeFeedItemSource.
     */
    private fun parentHistoryViewModel(): HistoryViewModel? =
        (parentFragment as? HomeFeedItemSource)?.historyViewModel()
}
