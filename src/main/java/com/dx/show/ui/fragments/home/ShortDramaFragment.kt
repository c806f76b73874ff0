/*
 * Shows a row of drama category tabs above a ViewPager2 of ShortDramaPageFragment pages, and can
 * swap the row for a search panel whose results replace every page with one search-result page.
 * Tab data flows from the shared ShortDramaTabsViewModel state through buildTabList into
 * applyDramaTabs, and applyTabs rebuilds the tab views and the pager adapter list together so
 * tabs, tabViews and the adapter stay index-aligned. serverTabs holds the latest server list while
 * search is active, so leaving search can bring it back at the tab recorded in
 * selectedTabBeforeSearch. Typing triggers a debounced search, while the IME action or the search
 * icon searches at once. Selection and search flags go into the instance bundle and are read back
 * at the start of initViews, and the adapter is attached in onResume and detached in
 * onDestroyView.
 */
package com.dx.show.ui.fragments.home

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.DramaTabVO
import com.dx.show.app.viewmodel.ShortDramaTabsState
import com.dx.show.app.viewmodel.ShortDramaTabsViewModel
import com.dx.show.databinding.FragmentShortDramaBinding
import com.dx.show.ui.fragments.MainFragment
import com.dx.show.ui.fragments.bindPagerScrollCallbacks
import com.dx.show.R
import app.toast.ToastHelper
import app.logging.dp
import app.logging.setDebouncedClickListener as setOnDebouncedClickListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShortDramaFragment :
    BaseFragment<ShortDramaTabsViewModel, FragmentShortDramaBinding>() {
    val handleBackPress: Boolean = false
    override fun shouldAutoShowTeenMode(): Boolean = showNavigation

    private var showNavigation = false

    private var selectedTab = 0
    /**
     * Selection read from the bundle; applyDramaTabs uses it only while it indexes the new list,
     * and resets it to -1 once a loaded state arrives so later updates fall back to selectedTab.
     */
    private var savedSelectedTab = 0
    /**
     * Tab to return to when search ends; it is captured only when search starts from normal
     * browsing.
     */
    private var selectedTabBeforeSearch = 0
    /**
     * The panel can be open before any search has run, whereas searchMode is true only while the
     * pager shows a search-result tab.
     */
    private var searchPanelVisible = false
    private var searchMode = false
    private var searchKeyword = ""
    /**
     * Set while clearSearchText empties the input so the TextWatcher neither restores tabs nor
     * schedules a search for that change.
     */
    private var isClearingSearch = false

    /**
     * Feeds createSearchTab so every search tab gets a new stable id; it is not saved to the
     * bundle.
     */
    private var searchTabCounter = 0L
    private var searchJob: Job? = null
    private lateinit var dramaPagerAdapter: DramaPagerAdapter
    /**
     * Keeps selectedTab, tab styles and strip scroll in step with swipes; positions outside the
     * current tab list are ignored.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (position < 0 || position >= tabs.size) return
            selectedTab = position
            updateTabStyles(position)
            scrollTabIntoView(position)
        }
    }

    /**
     * One entry per item in tabs, in the same order, rebuilt by rebuildTabViews.
     */
    private val tabViews = mutableListOf<CategoryTabView>()
    private var tabs: List<ShortDramaTabItem> = emptyList()
    /**
     * Last list built from view model state; applyDramaTabs compares against it to skip repeats,
     * and restoreTabs shows it again after search.
     */
    private var serverTabs: List<ShortDramaTabItem> = emptyList()
    /**
     * The layout's own padding, captured before insets so every inset update adds to this base
     * instead of adding onto the previous result.
     */
    private var headerPaddingTop = 0

    // Shares the tabs view model with the enclosing MainFragment when there is one.
    override fun createViewModel(): ShortDramaTabsViewModel {
        // Walks up the parentFragment chain to the first MainFragment; with none, this fragment
        // owns the view model.
        val owner = generateSequence(parentFragment) { it.parentFragment }
            .filterIsInstance<MainFragment>()
            .firstOrNull() ?: this
        return ViewModelProvider(owner)[ShortDramaTabsViewModel::class.java]
    }

    override fun initViews(savedInstanceState: Bundle?) {
        headerPaddingTop = binding.topFrame.paddingTop
        savedSelectedTab = savedInstanceState?.getInt(KEY_SELECTED_TAB) ?: 0
        selectedTabBeforeSearch =
            savedInstanceState?.getInt(KEY_SELECTED_TAB_BEFORE_SEARCH) ?: savedSelectedTab
        searchKeyword = savedInstanceState?.getString(KEY_SEARCH_KEYWORD).orEmpty()
        // Search mode survives only with a non-blank keyword, so a bundle holding search_mode true
        // and an empty keyword restores normal tabs.
        searchMode = savedInstanceState?.getBoolean(KEY_SEARCH_MODE) == true && searchKeyword.isNotBlank()
        searchPanelVisible = savedInstanceState?.getBoolean(KEY_SEARCH_PANEL_VISIBLE) ?: searchMode
        // Starts at 0; the saved selection reaches the pager later through savedSelectedTab in
        // applyDramaTabs.
        selectedTab = 0

        setupSearchViews()
        setupPager()
        setupInsetsListener()
        // Emptied so the first applyDramaTabs call never matches and always applies its list.
        serverTabs = emptyList()

        // Applies the current state synchronously so tabs appear before collection starts; in
        // search mode this only records the return tab, and searchWithKeyword then shows the
        // result page.
        applyDramaTabs(viewModel.state.value)
        if (searchMode) {
            searchWithKeyword(searchKeyword)
        }
        startCollectingTabs()
        viewModel.ensureLoaded()
    }

    private fun startCollectingTabs() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view returns to STARTED and re-delivers the
            // current state, which the serverTabs equality check turns into a no-op.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::applyDramaTabs)
            }
        }
    }

    private fun setupSearchViews() {
        // Set before the TextWatcher is added, so a restored keyword does not schedule a search.
        binding.searchInput.setText(searchKeyword)
        updateSearchVisibility()
        updateClearButton()

        binding.firstContainer.setOnDebouncedClickListener { beginSearch() }
        binding.thirdContainer.setOnDebouncedClickListener { focusSearchInput() }

        binding.firstIcon.setOnDebouncedClickListener { submitSearch() }
        binding.secondIcon.setOnDebouncedClickListener { binding.searchInput.text?.clear() }
        binding.titleText.setOnDebouncedClickListener { exitSearch() }

        binding.searchInput.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
                // Blank input cancels any pending search and restores server tabs; other input
                // goes through the debounce.
                override fun afterTextChanged(text: Editable?) {
                    if (isClearingSearch) return
                    val keyword = text?.toString()?.trim().orEmpty()
                    updateClearButton()
                    if (keyword.isBlank()) {
                        cancelSearch()
                        restoreTabs()
                        return
                    }
                    scheduleSearch(keyword)
                }
            },
        )

        // Accepts the IME search or done action and a hardware Enter on key-up; returning true
        // consumes the event.
        binding.searchInput.setOnEditorActionListener { _, actionId, event ->
            val isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP
            if (isSearchAction || isEnterKey) {
                submitSearch()
                true
            } else {
                false
            }
        }
    }

    /**
     * Builds a FrameLayout with the indicator image centred behind the title text.
     */
    private fun createTabView(title: String): CategoryTabView {
        val context = requireContext()
        val root = FrameLayout(context).apply {
            minimumWidth = TAB_MIN_WIDTH
            foreground = ContextCompat.getDrawable(context, R.drawable.tab_foreground)
        }
        val indicator = ImageView(context).apply {
            setImageResource(R.drawable.ic_tab_indicator)
            visibility = View.INVISIBLE
        }
        root.addView(indicator, FrameLayout.LayoutParams(INDICATOR_SIZE, INDICATOR_SIZE, Gravity.CENTER))
        val titleView = TextView(context).apply {
            text = title
            gravity = Gravity.CENTER
            includeFontPadding = false
        }
        root.addView(titleView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        return CategoryTabView(root, titleView, indicator)
    }

    /**
     * Prefers savedSelectedTab when it indexes the new list, else the current or pre-search tab
     * clamped; the list always begins with the recommend tab, so coerceIn never meets an empty
     * range. Example: savedSelectedTab 3 with two tabs falls back to selectedTab clamped into
     * 0..1.
     */
    private fun applyDramaTabs(state: ShortDramaTabsState) {
        val targetTabs = buildTabList(state.tabs)
        val targetSelected = if (savedSelectedTab in targetTabs.indices) {
            savedSelectedTab
        } else {
            (if (searchMode) selectedTabBeforeSearch else selectedTab).coerceIn(targetTabs.indices)
        }
        // The saved selection is dropped only once the state reports loaded, so an early state
        // without server tabs does not use it up.
        if (state.hasLoaded) {
            savedSelectedTab = -1
        }

        if (serverTabs == targetTabs) return
        serverTabs = targetTabs

        // During search the new list is only stored; restoreTabs shows it when search ends.
        if (searchMode) {
            selectedTabBeforeSearch = targetSelected
            return
        }

        applyTabs(targetTabs, targetSelected)
    }

    private fun toTabItems(tabVos: List<DramaTabVO>): List<ShortDramaTabItem> {
        val items = ArrayList<ShortDramaTabItem>()
        for (tabVo in tabVos) {
            // Title comes from tabName, else tagName, and entries with neither are skipped; ids of
            // 0 or below become null so stableId falls back to the title hash.
            val title = tabVo.tabName?.takeIf { it.isNotBlank() } ?: tabVo.tagName?.takeIf { it.isNotBlank() } ?: continue
            items.add(ShortDramaTabItem(id = tabVo.id?.takeIf { it > 0L }, title = title))
        }
        return items
    }

    private fun createSearchTab(keyword: String): ShortDramaTabItem {
        // Incremented before use, so two searches for the same keyword still get different ids.
        searchTabCounter += 1
        // Each search gets a fresh stable id so the pager creates a new page for it.
        return ShortDramaTabItem(
            id = null,
            title = getString(R.string.search_result_tab),
            keyword = keyword,
            customStableId = Long.MIN_VALUE + 10_000L + searchTabCounter,
        )
    }

    private fun setupPager() {
        // The adapter is created here but attached only in onResume.
        dramaPagerAdapter = DramaPagerAdapter(this, tabs)
        binding.pager.registerOnPageChangeCallback(pageChangeCallback)
        binding.gestureLayout.attachViewPager(binding.pager)
        bindPagerScrollCallbacks(binding.pager)
    }

    private fun rebuildTabViews() {
        binding.tabLayout.removeAllViews()
        tabViews.clear()

        tabs.forEachIndexed { index, tabItem ->
            val tabView = createTabView(tabItem.title)
            // Each listener captures its own index; rebuilding the views replaces every listener.
            tabView.root.setOnDebouncedClickListener { setCurrentTab(index) }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, TAB_HEIGHT)
            if (index > 0) params.marginStart = TAB_MARGIN_START
            tabViews.add(tabView)
            binding.tabLayout.addView(tabView.root, params)
        }
    }

    /**
     * An empty list is ignored and the old tabs stay. Pager selection is posted to the next
     * main-thread message and skipped if the view lifecycle is destroyed or the index no longer
     * fits.
     */
    private fun applyTabs(
        newTabs: List<ShortDramaTabItem>,
        selectedIndex: Int = selectedTab,
        scrollToSelected: Boolean = true,
    ) {
        if (newTabs.isEmpty()) return
        tabs = newTabs
        selectedTab = selectedIndex.coerceIn(tabs.indices)
        rebuildTabViews()
        dramaPagerAdapter.updateTabs(tabs)
        updateTabStyles(selectedTab)

        val lifecycle = viewLifecycleOwner.lifecycle
        binding.pager.post {
            if (lifecycle.currentState != Lifecycle.State.DESTROYED &&
                tabs.size > selectedTab &&
                selectedTab >= 0
            ) {
                binding.pager.setCurrentItem(selectedTab, false)
                if (scrollToSelected) scrollTabIntoView(selectedTab)
            }
        }
    }

    private fun restoreTabs() {
        // Tabs are swapped back only if search was active or a keyword tab is showing; search
        // state is cleared either way. With no server tabs yet, a single recommend tab is shown.
        val shouldRestore = searchMode || tabs.any { it.keyword != null }
        searchMode = false
        searchKeyword = ""
        if (!shouldRestore) return

        val restoredTabs = serverTabs.ifEmpty { listOf(createTab(getString(R.string.drama_tab_recommend))) }
        applyTabs(restoredTabs, selectedTabBeforeSearch.coerceIn(restoredTabs.indices), scrollToSelected = true)
    }

    private fun setCurrentTab(index: Int) {
        // Out-of-range indices and clicks on the already-selected tab do nothing; otherwise the
        // pager scrolls with animation.
        if (index !in tabs.indices || selectedTab == index) return
        selectedTab = index
        updateTabStyles(index)
        binding.pager.setCurrentItem(index, true)
        scrollTabIntoView(index)
    }

    private fun updateTabStyles(selectedIndex: Int) {
        // Returns when the fragment has no context, such as after detaching.
        val context = context ?: return
        tabViews.forEachIndexed { index, tabView ->
            val isSelected = index == selectedIndex
            tabView.indicator.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            tabView.title.setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.tab_text_selected else R.color.tab_text_normal))
            tabView.title.textSize = if (isSelected) 19f else 16f
            tabView.title.typeface = if (isSelected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    private fun beginSearch() {
        // The return tab is recorded only when opening the panel from normal browsing, so
        // reopening during search keeps the original.
        if (!searchPanelVisible && !searchMode) selectedTabBeforeSearch = selectedTab
        searchPanelVisible = true
        updateSearchVisibility()
        focusSearchInput()
    }

    /**
     * Each change cancels the pending job; after 300 ms the search runs only if the view still
     * exists and the trimmed input still equals this keyword. Typing "ab" then "abc" within 300 ms
     * searches only "abc".
     */
    private fun scheduleSearch(keyword: String) {
        searchJob?.cancel()
        searchJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(SEARCH_DEBOUNCE_MS)
            if (view == null) return@launch
            if (binding.searchInput.text?.toString()?.trim().orEmpty() == keyword) {
                performSearch(keyword, hideKeyboard = false)
            }
        }
    }

    /**
     * Blank input shows a toast and refocuses; otherwise the pending debounced search is cancelled
     * and a forced search builds a new result page even for the same keyword.
     */
    private fun submitSearch() {
        val keyword = binding.searchInput.text?.toString()?.trim().orEmpty()
        if (keyword.isBlank()) {
            ToastHelper.showToast(getString(R.string.search_keyword_empty), ToastType.Confirmation)
            focusSearchInput()
            return
        }
        cancelSearch()
        performSearch(keyword, hideKeyboard = true, forceRefresh = true)
    }

    private fun performSearch(keyword: String, hideKeyboard: Boolean, forceRefresh: Boolean = false) {
        // Skips the search when that keyword is already the only tab shown, unless forced.
        if (!forceRefresh && searchMode && searchKeyword == keyword && tabs.singleOrNull()?.keyword == keyword) {
            return
        }

        if (!searchMode) selectedTabBeforeSearch = selectedTab
        if (hideKeyboard) hideIme(binding.searchInput)
        searchKeyword = keyword
        searchMode = true
        searchPanelVisible = true
        updateSearchVisibility()
        searchWithKeyword(keyword)
    }

    private fun searchWithKeyword(keyword: String) {
        applyTabs(listOf(createSearchTab(keyword)), 0, scrollToSelected = false)
    }

    /**
     * restoreTabs runs before clearSearchText, whose guard flag keeps the watcher from restoring a
     * second time.
     */
    private fun exitSearch() {
        hideIme(binding.searchInput)
        binding.searchInput.clearFocus()
        searchPanelVisible = false
        cancelSearch()
        restoreTabs()
        clearSearchText()
        updateSearchVisibility()
        updateClearButton()
    }

    private fun updateSearchVisibility() {
        binding.secondContainer.visibility = if (searchPanelVisible) View.VISIBLE else View.GONE
        binding.tabScrollView.visibility = if (searchPanelVisible) View.GONE else View.VISIBLE
        binding.firstContainer.visibility = if (searchPanelVisible) View.GONE else View.VISIBLE
    }

    private fun updateClearButton() {
        binding.secondIcon.visibility = if (binding.searchInput.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Focus is requested now; the keyboard is shown on the next message only if the view lifecycle
     * is not destroyed, the fragment is resumed, and the input is still shown and focused.
     */
    private fun focusSearchInput(): Unit = with(binding.searchInput) {
        val lifecycle = viewLifecycleOwner.lifecycle
        requestFocus()
        post {
            if (lifecycle.currentState != Lifecycle.State.DESTROYED &&
                isResumed && isShown && hasFocus()
            ) context.getSystemService(InputMethodManager::class.java)?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun cancelSearch() {
        searchJob?.cancel()
        searchJob = null
    }

    private fun clearSearchText() {
        if (binding.searchInput.text.isNullOrEmpty()) return
        try {
            isClearingSearch = true
            binding.searchInput.text?.clear()
        } finally {
            isClearingSearch = false
        }
    }

    /**
     * Centres the tab in the strip after layout: targetX = left - (stripWidth - tabWidth) / 2,
     * floored at 0. A tab at left 600 and width 100 in a 1000-wide strip scrolls to 150; a missing
     * child ends the call.
     */
    private fun scrollTabIntoView(index: Int) {
        val lifecycle = viewLifecycleOwner.lifecycle
        binding.tabScrollView.post {
            if (lifecycle.currentState == Lifecycle.State.DESTROYED) return@post
            val tab = binding.tabLayout.getChildAt(index) ?: return@post
            val targetX = (tab.left - (binding.tabScrollView.width - tab.width) / 2).coerceAtLeast(0)
            binding.tabScrollView.smoothScrollTo(targetX, 0)
        }
    }

    private fun setupInsetsListener() {
        // Each inset emission sets the header padding from the stored base plus the new top inset.
        collectEventFlow { insets ->
            applyTopInsetPadding(binding.topFrame, headerPaddingTop, insets.top)
        }
    }

    /**
     * Places the recommend tab first, drops server entries with the same title, then keeps the
     * first item of each stableId. Server tabs [Comedy id 5, Comedy id 5] give [Recommend,
     * Comedy].
     */
    private fun buildTabList(responseTabs: List<DramaTabVO>): List<ShortDramaTabItem> {
        val recommendTab = createTab(getString(R.string.drama_tab_recommend))
        return buildList {
            add(recommendTab)
            addAll(toTabItems(responseTabs))
        }.filterIndexed { index, tab ->
            index == 0 || tab.title != recommendTab.title
        }.distinctBy { it.stableId }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // In search mode the pre-search tab is saved; with more than one tab the current one;
        // otherwise the pending savedSelectedTab, which may be -1 after loading.
        val currentSelected = when {
            searchMode -> selectedTabBeforeSearch
            tabs.size > 1 -> selectedTab
            else -> savedSelectedTab
        }
        outState.putInt(KEY_SELECTED_TAB, currentSelected)
        outState.putInt(KEY_SELECTED_TAB_BEFORE_SEARCH, selectedTabBeforeSearch)
        outState.putBoolean(KEY_SEARCH_PANEL_VISIBLE, searchPanelVisible)
        outState.putBoolean(KEY_SEARCH_MODE, searchMode)
        outState.putString(KEY_SEARCH_KEYWORD, searchKeyword)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Attaches the adapter after onDestroyView detached it, or on first resume, and jumps to
        // selectedTab without animation.
        if (binding.pager.adapter == null) {
            val target = selectedTab
            binding.pager.adapter = dramaPagerAdapter
            binding.pager.setCurrentItem(target, false)
        }
    }

    override fun onDestroyView() {
        // Cancels the debounce job and releases the pager callback and adapter before the binding
        // goes away.
        cancelSearch()
        binding.pager.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.pager.adapter = null
        super.onDestroyView()
    }

    private data class CategoryTabView(
        val root: FrameLayout,
        val title: TextView,
        val indicator: ImageView,
    )

    /**
     * Tab data for both server and search tabs; data-class equality drives the serverTabs
     * comparison in applyDramaTabs.
     */
    data class ShortDramaTabItem(
        val id: Long?,
        val title: String,
        val keyword: String? = null,
        private val customStableId: Long? = null,
    ) {
        /**
         * Uses customStableId, then the server id, then Long.MIN_VALUE offset by the title hash.
         */
        val stableId: Long
            get() = customStableId ?: id ?: (Long.MIN_VALUE + title.hashCode())
    }

    /**
     * Item ids come from stableId, so after notifyDataSetChanged pages whose id is still listed
     * are kept and the others are removed.
     */
    private class DramaPagerAdapter(
        fragment: Fragment,
        private var tabs: List<ShortDramaTabItem>,
    ) : FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int = tabs.size

        override fun getItemId(position: Int): Long = tabs[position].stableId

        override fun containsItem(itemId: Long): Boolean = tabs.any { it.stableId == itemId }

        override fun createFragment(position: Int): Fragment =
            ShortDramaPageFragment.newInstance(tabs[position].id, tabs[position].keyword)

        /**
         * Replaces the whole list and refreshes the pager.
         */
        fun updateTabs(newTabs: List<ShortDramaTabItem>) {
            tabs = newTabs
            notifyDataSetChanged()
        }
    }

    private companion object {
        /**
         * Wait after the last keystroke before a typed search runs.
         */
        const val SEARCH_DEBOUNCE_MS = 300L
        /**
         * Bundle keys written in onSaveInstanceState and read in initViews.
         */
        const val KEY_SELECTED_TAB = "selected_category"
        const val KEY_SELECTED_TAB_BEFORE_SEARCH = "selected_category_before_search"
        const val KEY_SEARCH_PANEL_VISIBLE = "search_panel_visible"
        const val KEY_SEARCH_MODE = "search_mode"
        const val KEY_SEARCH_KEYWORD = "search_keyword"

        /**
         * Tab strip sizes, converted with the dp extension.
         */
        val TAB_HEIGHT = 36.dp
        val TAB_MIN_WIDTH = 39.dp
        val TAB_MARGIN_START = 23.dp
        val INDICATOR_SIZE = 24.dp

        /**
         * Tab without a server id, so its stableId derives from the title.
         */
        fun createTab(title: String) = ShortDramaTabItem(
            id = null,
            title = title,
        )
    }
}

/** Keeps the header's own top padding and adds the status bar height above it. */
private fun applyTopInsetPadding(view: View, basePaddingTop: Int, insetTop: Int) {
    // A base padding of 12 with a 24 inset gives 36.
    view.setPadding(view.paddingLeft, basePaddingTop + insetTop, view.paddingRight, view.paddingBottom)
}
