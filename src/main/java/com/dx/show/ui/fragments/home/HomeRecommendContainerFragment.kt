/*
 * Sets up the recommend tab on BaseHomePlaybackContainerFragment, with RecommendFragment as the
 * list and FeedDetailFragment as the playback page. Its view model is scoped to the parent
 * fragment, so it is shared across recreations of this container. create stores the playback flag
 * in the fragment arguments.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dx.show.app.viewmodel.HomeRecommendContainerViewModel
import com.dx.show.ui.fragments.FeedDetailFragment
import app.homefeed.HomeFeedTransitionCallback

class HomeRecommendContainerFragment : BaseHomePlaybackContainerFragment<HomeRecommendContainerViewModel>() {

    fun containerViewModel(): HomeRecommendContainerViewModel = viewModel

    override fun createViewModel(): HomeRecommendContainerViewModel {
        // Parent scope keeps one instance for every container built under the same parent.
        return ViewModelProvider(requireParentFragment())[HomeRecommendContainerViewModel::class.java]
    }

    override fun createListFragment(): HomeFeedTransitionCallback = RecommendFragment()

    override fun createPlaybackFragment(): Fragment = FeedDetailFragment.newInstance()

    companion object {
        fun create(playbackEnabled: Boolean = true): HomeRecommendContainerFragment {
            return HomeRecommendContainerFragment().apply {
                arguments = Bundle().apply {
                    // When create is called without an argument, playback is enabled.
                    putBoolean("key_playback_enabled", playbackEnabled)
                }
            }
        }
    }
}
