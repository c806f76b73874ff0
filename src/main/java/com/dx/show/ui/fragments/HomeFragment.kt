/*
 * Keeps the home tab bar and a ViewPager2 of feed pages in step in both directions.
 * HomeViewModel.tabs seeds the adapter in initViews; each later list that differs is pushed to the
 * adapter, and the titles are rebuilt. A swipe selects the matching tab through
 * pageChangeCallback, and a tab tap moves the pager. Lambdas that can run after a call has
 * returned reach the view through bindingForCallback and do nothing once it is gone.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import app.model.HomeTabItem
import com.dx.show.R
import com.dx.show.app.adapter.HomeTabPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.HomeViewModel
import com.dx.show.databinding.FragmentHomeContainerBinding
import com.dx.show.ui.fragments.home.HomeTabPageInitialization
import kotlinx.coroutines.launch

/**
 * The home tab: the top tab bar over a pager of the home feeds (short videos, live, social,
 * smart answers, recommendations, life services), with the search entry on the bar.
 */
class HomeFragment : BaseFragment<HomeViewModel, FragmentHomeContainerBinding>() {

    private var pagerAdapter: HomeTabPagerAdapter? = null
    private var tabs: List<HomeTabItem> = emptyList()

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            bindingForCallback("onPageSelected")?.tabBar?.selectTab(position, false)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tabs = viewModel.tabs.value
        val adapter = HomeTabPagerAdapter(this, tabs)
        pagerAdapter = adapter
        binding.viewPager.adapter = adapter
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)
        bindPagerScrollCallbacks(binding.viewPager)
        bindTitles()
        // The page in view is refreshed once laid out and resumed, as the live tab does with its list.
        HomeTabPageInitialization(
            host = this,
            pager = binding.viewPager,
            currentPage = {
                val index = bindingForCallback("currentPage")?.viewPager?.currentItem
                tabs.getOrNull(index ?: -1)?.let { adapter.getFragmentByType(it.type) }
            },
            onInitialized = {},
        )
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.tabs.collect { newTabs ->
                    if (newTabs == tabs) return@collect
                    tabs = newTabs
                    adapter.updateTabs(newTabs)
                    bindTitles()
                }
            }
        }
    }

    private fun bindTitles() {
        val binding = bindingForCallback("bindTitles") ?: return
        binding.tabBar.setTitles(
            titles = tabs.map { getString(it.titleRes) },
            initialIndex = binding.viewPager.currentItem,
            showSearch = true,
            onTabSelected = { index, _ -> bindingForCallback("onTabSelected")?.viewPager?.setCurrentItem(index, true) },
            onSearchClick = { navigateTo(R.id.homeSearchFragment, HomeSearchFragment.newArguments("")) },
        )
    }

    override fun onDestroyView() {
        // The callback object lives on the fragment, which outlives its view, so it is removed
        // from the old pager here and registered on the new one in initViews.
        bindingForCallback("onDestroyView")?.viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        pagerAdapter = null
        super.onDestroyView()
    }
}
