package com.dx.show.ui.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.resources.AttrIds as Anims
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.FeedDetailViewModel
import com.dx.show.databinding.FragmentFeedDetailBinding
import com.dx.show.ui.fragments.home.ShortDramaCommentFragment
import com.dx.show.ui.widgets.PanelListener
import app.ui.common.FeedActionListener
import app.ui.common.FeedItemHandler
import app.ui.common.ShareHandler
import app.homefeed.PlaybackControl

class FeedDetailFragment : BaseFragment<FeedDetailViewModel, FragmentFeedDetailBinding>(),
    FeedActionListener,
    ShareHandler,
    FeedItemHandler,
    ShortDramaCommentFragment.ParentCallback, PanelListener {

    private lateinit var pagerRecyclerView: RecyclerView

    private var isAutoPlayPaused: Boolean = false

    private var currentItemId: String = ""

    private fun setupRefreshLayout() {
        val refreshLayout = requireBinding().e_3
        isAutoPlayPaused = false
        // Pull-to-refresh is offered only in home playback feed mode and when a parent feed host
        // exists when this runs. The listener looks up the host again, because it may be gone by
        // the time the user pulls.
        refreshLayout.setRefreshEnabled(isHomePlaybackFeedMode() && findParentFeedHost() != null)
        refreshLayout.setLoadMoreEnabled(false)
        refreshLayout.setContentScrollTarget(pagerRecyclerView)
        refreshLayout.setOnRefreshListener {
            val host = findParentFeedHost()
            if (host == null) {
                refreshLayout.G()
                return@setOnRefreshListener
            }
            val uiState = host.uiState.value
            // A pull is ignored while the host is already refreshing or loading more, or while
            // pager input is off. Opening the comment panel turns pager input off.
            if (!uiState.isRefreshing && !uiState.isLoadingMore && requireBinding().h.isUserInputEnabled) {
                pagerRecyclerView.stopScroll()
                setScrollState(requireBinding().h.scrollState)
                setPendingPageIndex(-1)
                updatePlayback(false)
                setPlaying(true)
                setPlaybackPositionMs(uiState.lastRefreshTime)
                host.loadMore()
                return@setOnRefreshListener
            }
            // Every path that does not call host.loadMore() ends by calling refreshLayout.G().
            refreshLayout.G()
        }
    }

    /**
     * If the argument or the bundle is missing, this is false.
     */
    private fun isHomePlaybackFeedMode(): Boolean =
        arguments?.getBoolean("arg_home_playback_feed_mode") ?: false

    /**
     * If the argument or the bundle is missing, this is true.
     */
    private fun isShowBackEnabled(): Boolean = arguments?.getBoolean("arg_show_back", true) ?: true

    // True only when this fragment and every ancestor are added, shown and resumed.
    private fun isVisibleAndResumed(): Boolean {
        // A parent PlaybackControl with isMuted == false makes this false before any lifecycle
        // check.
        if ((parentFragment as? PlaybackControl)?.isMuted == false) return false
        if (view == null) return false
        var fragment: Fragment? = this
        while (fragment != null) {
            if (!fragment.isAdded || fragment.isHidden || !fragment.isResumed) return false
            fragment = fragment.parentFragment
        }
        return true
    }

    fun showCommentFragment(
        noteId: String,
        commentCount: Int,
        likeCount: Int,
        browseCount: Int,
        targetCommentId: Long?,
        replyToCommentId: Long?,
    ) {
        val fm = childFragmentManager
        // No comment panel opens while a gift or share panel is attached.
        if (fm.findFragmentByTag("feed_gift_fragment") != null || fm.findFragmentByTag("feed_share_fragment") != null) {
            return
        }
        // If a comment panel is already attached, a second one is not added.
        if (fm.findFragmentByTag("feed_comment_fragment") != null) return

        requireBinding().b.visibility = View.VISIBLE
        // Pager swipes stay blocked while comments are shown.
        requireBinding().h.isUserInputEnabled = false
        backPressedCallback.isEnabled = true
        // isHost is true only when arg_profile_owner is present and true.
        fm.beginTransaction()
            .setReorderingAllowed(true)
            .setCustomAnimations(Anims.commentEnter, 0)
            .replace(
                requireBinding().b.id,
                FeedCommentFragment.newInstance(
                    noteId = noteId,
                    commentCount = commentCount,
                    likeCount = likeCount,
                    browseCount = browseCount,
                    targetCommentId = targetCommentId,
                    replyToCommentId = replyToCommentId,
                    isHost = arguments?.getBoolean("arg_profile_owner") == true,
                ),
                "feed_comment_fragment",
            )
            .commit()
    }
}
