/*
 * No-argument callback that sets up the pager's current page, refreshes playback, then calls
 * onPauseRequested.
 */
package com.dx.show.ui.fragments

internal class PageChangeAction(private val fragment: FeedDetailFragment) : () -> Unit {
    override fun invoke() { fragment.setUpSelectedPage(fragment.binding.viewPager.currentItem); fragment.refreshPlayback(); fragment.onPauseRequested() }
}
