/*
 * A playback container for the home video feed. It pairs a VideoFragment list with a
 * FeedDetailFragment playback page. Its view models come from the parent fragment's scope, so
 * siblings under that parent share them. animateByDefault reads the bundle argument and falls back
 * to playbackEnabled. playItem turns playback on and reports whether the playback page has the
 * item highlighted.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.homefeed.HomeFeedTransitionCallback
import app.model.HomeFeedItem
import com.dx.show.app.viewmodel.HomeVideoContainerViewModel
import com.dx.show.app.viewmodel.HomeVideoListViewModel
import com.dx.show.ui.fragments.FeedDetailFragment

class HomeVideoContainerFragment : BaseHomePlaybackContainerFragment<HomeVideoContainerViewModel>() {

    /**
     * Used only as the fallback when no argument is stored. It starts as false.
     */
    private var playbackEnabled = false

    /**
     * requireParentFragment throws if this fragment has no parent fragment.
     */
    val videoListViewModel: HomeVideoListViewModel
        get() = ViewModelProvider(requireParentFragment())[HomeVideoListViewModel::class.java]

    override val animateByDefault: Boolean
        get() = arguments?.getBoolean("key_playback_enabled", playbackEnabled) ?: playbackEnabled

    override fun createViewModel(): HomeVideoContainerViewModel =
        ViewModelProvider(requireParentFragment())[HomeVideoContainerViewModel::class.java]

    override fun createListFragment(): HomeFeedTransitionCallback = VideoFragment()

    override fun createPlaybackFragment(): Fragment = FeedDetailFragment.newInstance()

    fun playItem(item: HomeFeedItem): Boolean {
        // With no playback fragment yet, this enables playback and looks again. If there is still
        // none, it returns false.
        val playback = getPlaybackFragment() ?: run {
            setPlaybackEnabled(true)
            getPlaybackFragment() ?: return false
        }
        // An item that is not highlighted returns false without enabling playback again.
        if (!playback.isItemHighlighted(item)) {
            return false
        }
        setPlaybackEnabled(true)
        return true
    }

    companion object {

        /**
         * When called without an argument, the stored flag is true.
         */
        fun newInstance(playbackEnabled: Boolean = true): HomeVideoContainerFragment =
            HomeVideoContainerFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("key_playback_enabled", playbackEnabled)
                }
            }
    }
}
