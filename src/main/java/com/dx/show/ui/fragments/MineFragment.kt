/*
 * Drives the signed-in user's own page: a header with identity, counts and a check-in or benefit
 * card, above a pager with three tabs whose first two feed one pull-to-refresh and load-more
 * layout. Header values are first filled from the stored session in bindUserInfo, then replaced
 * from the view model's statistics state through bindProfile and bindStatistics, while benefit
 * state switches the check-in views. selectedTab is the shared state: it routes refresh and
 * load-more calls, chooses which list state drives the refresh layout, and is saved across
 * recreation. The pager adapter and page callback are attached in onResume and removed in
 * onDestroyView, and the pager height is recomputed after each page settles. The top-level
 * extension functions collect session and view model flows and pass each emission to the
 * fragment's binding methods.
 */
package com.dx.show.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.callback.RecyclerHost
import com.dx.show.R
import com.dx.show.app.adapter.MineContentPagerAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.LongPressCopyHelper
import com.dx.show.app.core.util.LoginValidator
import com.dx.show.app.core.util.formatCount
import com.dx.show.app.data.model.entities.displayAvatar
import com.dx.show.app.data.model.entities.displayNickname
import com.dx.show.app.data.model.entities.displayShowId
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.MineStatistics
import com.dx.show.app.data.repository.UserProfileDetail
import com.dx.show.app.viewmodel.MineBenefitUiState
import com.dx.show.app.viewmodel.MineViewModel
import com.dx.show.databinding.FragmentMineBinding
import com.dx.show.ui.activities.PlayableWebViewActivity
import com.dx.show.ui.widgets.notifyRefreshLayouts
import app.logging.setDebouncedClickListener
import insets.WindowInsets as InsetsCompat
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.viewmodel.MineShortVideoUiState
import com.dx.show.app.viewmodel.MineSocialUiState
import com.dx.show.app.viewmodel.MineStatisticsUiState
import kotlinx.coroutines.coroutineScope
import app.toast.ToastHelper

class MineFragment : BaseFragment<MineViewModel, FragmentMineBinding>() {

    companion object {
        /**
         * Bundle key under which selectedTab is written in onSaveInstanceState and read back in
         * initViews.
         */
        private const val KEY_SELECTED_TAB = "selected_content_tab"
    }

    /**
     * These four hold infoLayout's padding as laid out at view creation, so each inset emission
     * adds the top inset to the original value instead of stacking on padding already applied.
     */
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0
    /**
     * headInfo's own bottom padding, passed as the base to applyNavigationBarPadding on every
     * inset change.
     */
    private var basePaddingBottom = 0
    /**
     * Index of the shown page (0, 1 or 2); it lives on the fragment, so it outlasts a destroyed
     * view and restores the tab when the view is rebuilt.
     */
    private var selectedTab = 0
    /**
     * Mirrors benefitState.signedToday; check-in clicks are dropped while it is true.
     */
    private var checkedIn = false
    /**
     * Latest shown account id, empty until a bind runs; read at press or click time by the copy
     * helper and the business card navigation.
     */
    private var showId = ""
    /**
     * Created in setupPagerAndTabs, but set on the pager only in onResume.
     */
    private lateinit var contentAdapter: MineContentPagerAdapter
    val retainState: Boolean = true

    override fun initViews(savedInstanceState: Bundle?) {
        // Bundle.getInt gives 0 when the key is absent; with no bundle the field keeps the tab
        // selected before the previous view was destroyed.
        selectedTab = savedInstanceState?.getInt(KEY_SELECTED_TAB) ?: selectedTab
        // Read before applyWindowInsets registers, so the stored values are the layout's own
        // paddings.
        basePaddingBottom = binding.headInfo.paddingBottom
        paddingLeft = binding.infoLayout.paddingLeft
        paddingTop = binding.infoLayout.paddingTop
        paddingRight = binding.infoLayout.paddingRight
        paddingBottom = binding.infoLayout.paddingBottom
        // Session data fills the header before any view model state arrives.
        bindUserInfo()
        updateCheckInViews(checkedIn)
        // The trailing lambda runs on each long press, so it copies whatever showId holds at that
        // moment.
        LongPressCopyHelper.bindLongPressCopy(
            this,
            binding.tvShowId,
            { getString(R.string.mine_user_id_copy_label) },
            R.string.mine_user_id_copied,
            R.string.mine_user_id_copied_with_label,
        ) { showId }
        setupPagerAndTabs()
        setupRefreshAndLoad()
        observeProfile()
        observeRefreshState()
        observeHeightRequest()
        observeStatistics()
        applyWindowInsets()
        attachNavigationScroll(
            binding.scrollView,
            refreshLayout = binding.refreshLayout,
        )
    }

    /**
     * Loads user data only when a session exists, then asks the current page's child fragment to
     * refresh, either at once or after a posted frame.
     */
    override fun initData() {
        refreshIfLoggedIn()
        selectContentTab()
    }

    override fun onResume() {
        super.onResume()
        // The null check makes this run once per view: onDestroyView clears the adapter, so a
        // rebuilt view gets the adapter, restored page and callback again here.
        if (binding.vpMineContent.adapter == null) {
            binding.vpMineContent.adapter = contentAdapter
            // The callback is registered only after this instant jump, so it does not see the
            // jump; the height request is therefore made directly below.
            binding.vpMineContent.setCurrentItem(selectedTab, false)
            binding.vpMineContent.registerOnPageChangeCallback(tabPageChangeCallback)
            adjustPagerHeight(selectedTab)
        }
        // Coming back to a visible page reloads the profile but skips benefits.
        if (isPageVisible()) {
            refreshIfLoggedIn(refreshBenefits = false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SELECTED_TAB, selectedTab)
    }

    /**
     * Does nothing without a stored login result; otherwise forwards refreshBenefits to
     * loadUserInfo.
     */
    fun refreshIfLoggedIn(refreshBenefits: Boolean = true) {
        if (AuthSessionManager.getLoginResult() == null) {
            return
        }
        viewModel.loadUserInfo(refreshBenefits)
    }

    private fun setupPagerAndTabs() {
        contentAdapter = MineContentPagerAdapter(this)
        // Turning off item prefetch on the pager's inner RecyclerView stops neighbouring pages
        // being built ahead of time; if child 0 is not a RecyclerView the safe casts make this a
        // no-op.
        binding.vpMineContent.apply {
            isUserInputEnabled = true
            (getChildAt(0) as? RecyclerView)?.layoutManager?.isItemPrefetchEnabled = false
        }
        binding.root.attachViewPager(binding.vpMineContent)
        bindPagerScrollCallbacks(binding.vpMineContent)

        // Each tab click acts only when it targets a different page; notifyRefreshLayouts runs
        // before the animated switch, and the page callback then updates selectedTab, styles and
        // height.
        binding.tabWorksLayout.setOnClickListener {
            if (binding.vpMineContent.currentItem != 0) {
                binding.root.notifyRefreshLayouts()
                binding.vpMineContent.setCurrentItem(0, true)
            }
        }

        binding.tabReviewLayout.setOnClickListener {
            if (binding.vpMineContent.currentItem != 1) {
                binding.root.notifyRefreshLayouts()
                binding.vpMineContent.setCurrentItem(1, true)
            }
        }

        binding.tabInvitedLayout.setOnClickListener {
            if (binding.vpMineContent.currentItem != 2) {
                binding.root.notifyRefreshLayouts()
                binding.vpMineContent.setCurrentItem(2, true)
            }
        }
        binding.itemWallet.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_wallet)
        }
        binding.ivSetting.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_setting)
        }
        binding.tvEditProfile.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_edit_profile)
        }
        binding.layoutTaskCenter.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_task_center)
        }
        // Both check-in views share one handler, and clicks after today's sign-in are ignored
        // here, on top of updateCheckInViews disabling them.
        listOf(binding.tvCheckInAction, binding.tvStandaloneCheckInAction).forEach { view ->
            view.setDebouncedClickListener {
                if (!checkedIn) {
                    viewModel.signIn()
                }
            }
        }
        binding.layoutPlayEarn.setDebouncedClickListener {
            PlayableWebViewActivity.start(requireContext())
        }
        binding.itemCollections.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_collections)
        }
        binding.itemHistory.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_history)
        }
        binding.itemVisitors.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_visitors)
        }
        binding.itemFrequentViewers.setDebouncedClickListener {
            navigateMainWithDefaultAnim(R.id.mine_to_frequent_viewers)
        }
        binding.ivMineQrCode.setDebouncedClickListener {
            // Passes showId as it stands at click time, which may be empty before any bind.
            navigateMain(R.id.mine_to_business_card, MineBusinessCardFragment.newArguments(showId))
        }
        binding.layoutFansStat.setDebouncedClickListener {
            // Fans and following open the same destination; the showFollow flag picks the list.
            navigateMain(R.id.mine_to_relation, UserRelationFragment.createArguments(showFollow = false))
        }
        binding.layoutFollowingStat.setDebouncedClickListener {
            navigateMain(R.id.mine_to_relation, UserRelationFragment.createArguments(showFollow = true))
        }

        // Styles the restored tab before the pager has an adapter.
        updateTabStyles(selectedTab)
    }

    private fun setupRefreshAndLoad() {
        binding.refreshLayout.setContentScrollTarget(binding.scrollView)
        // Refresh and load-more are routed by selectedTab; page 2 has no branch, so they do
        // nothing there, and updateLoadMoreForTab also disables refresh for it.
        binding.refreshLayout.setOnRefreshListener {
            when (selectedTab) {
                0 -> viewModel.reloadShortVideos()
                1 -> viewModel.reloadSocial()
            }
        }
        binding.refreshLayout.setOnLoadMoreListener {
            when (selectedTab) {
                0 -> viewModel.loadMoreShortVideos()
                1 -> viewModel.loadMoreSocial()
            }
        }
        // The header inset is the sum of the two views' top positions, so a layout change in
        // either one recomputes it.
        binding.authLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateRefreshInset()
        }
        binding.vpMineContent.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateRefreshInset()
        }
        // Both list collectors run only while STARTED and restart on each return; collectLatest
        // drops an unfinished handler when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The empty view shows on page 0 only after a completed refresh returned
                    // nothing; for example, empty items with isLoading false and lastRefreshTime 0
                    // keep it hidden because nothing has loaded yet. On page 2 this sets it
                    // hidden, and on page 1 the social collector owns it.
                    viewModel.shortVideoState.collectLatest { state ->
                        if (selectedTab != 1) binding.emptyStateView.isVisible = selectedTab == 0 &&
                            state.items.isEmpty() &&
                            !state.isLoading &&
                            state.lastRefreshTime > 0L
                        // Only the shown page's state drives the refresh layout, so a reload of
                        // the other list does not toggle its spinner.
                        if (selectedTab == 0) {
                            updateLoadState(
                                state.isLoading,
                                state.isLoadingMore,
                                state.hasMore,
                                state.items.isNotEmpty(),
                                state.lastRefreshTime,
                            )
                        }
                    }
                }
                launch {
                    // Mirror of the short-video collector for page 1; it touches the empty view
                    // and load state only while page 1 is selected.
                    viewModel.socialState.collectLatest { state ->
                        if (selectedTab == 1) binding.emptyStateView.isVisible =
                            state.items.isEmpty() &&
                            !state.isLoading &&
                            state.lastRefreshTime > 0L
                        if (selectedTab == 1) {
                            updateLoadState(
                                state.isLoading,
                                state.isLoadingMore,
                                state.hasMore,
                                state.items.isNotEmpty(),
                                state.lastRefreshTime,
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects benefit state; each emission refreshes the benefit card and the check-in views.
     */
    private fun observeProfile() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.benefitState.collectLatest { state ->
                    handleCheckInState(state)
                }
            }
        }
    }

    private fun observeRefreshState() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Runs inside the STARTED window, so it is cancelled on stop and started again on
                // each start.
                MineFragmentLoadCoroutine(this@MineFragment)
            }
        }
    }

    /**
     * Binds the profile part of the statistics state; a null profile leaves the header as it is.
     */
    private fun observeHeightRequest() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.statisticsState.collectLatest { state ->
                    state.profile?.let(::bindProfile)
                }
            }
        }
    }

    /**
     * A second collector on the same flow that binds only the counts.
     */
    private fun observeStatistics() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.statisticsState.collectLatest { state ->
                    state.statistics?.let(::bindStatistics)
                }
            }
        }
    }

    /**
     * The card layout is recomputed from benefitState.value before checkedIn is updated and the
     * check-in views are redrawn.
     */
    fun handleCheckInState(state: MineBenefitUiState) {
        updateBenefitLayout()
        checkedIn = state.signedToday
        updateCheckInViews(checkedIn)
    }

    /**
     * Returns early when bindingForCallback yields null; otherwise resizes the pager for the
     * current page and resyncs the refresh layout.
     */
    fun applyHeightRequest() {
        val binding = bindingForCallback("mine_height_request") ?: return
        adjustPagerHeight(binding.vpMineContent.currentItem)
        updateLoadMoreForTab()
    }

    /**
     * The default reads the pager's current item at call time. Nothing happens while the pager is
     * moving; the idle callback calls this again once it settles.
     */
    private fun selectContentTab(index: Int = binding.vpMineContent.currentItem) {
        val binding = this.binding
        if (binding.vpMineContent.scrollState != ViewPager2.SCROLL_STATE_IDLE) return

        // Without a tag for the index there is no child fragment to look up.
        val tag = contentAdapter.getFragmentTag(index) ?: return
        val contentFragment = childFragmentManager.findFragmentByTag(tag) as? RecyclerHost
        if (contentFragment != null) {
            contentFragment.onRefresh()
            return
        }
        // When the page fragment does not exist yet, one retry is posted; the block rechecks
        // binding, view, page and scroll state, since any of them may change before it runs.
        binding.vpMineContent.post {
            bindingForCallback("mine_initial_refresh", binding) ?: return@post
            if (view == null) return@post
            if (index != this.binding.vpMineContent.currentItem) return@post
            if (this.binding.vpMineContent.scrollState != ViewPager2.SCROLL_STATE_IDLE) return@post
            (childFragmentManager.findFragmentByTag(tag) as? RecyclerHost)?.onRefresh()
        }
    }

    /**
     * Only a child whose view exists supplies the RecyclerView for scroll-end load-more; otherwise
     * null is passed.
     */
    fun updateLoadMoreForTab() {
        val contentFragment = contentAdapter.getFragmentTag(selectedTab)
            ?.let { childFragmentManager.findFragmentByTag(it) }
            ?.takeIf { it.view != null } as? RecyclerHost
        binding.refreshLayout.setLoadMoreOnScrollEnd(contentFragment?.getRecyclerView())
        binding.refreshLayout.setRefreshEnabled(selectedTab != 2)
        // Uses the current .value snapshots, because a tab switch brings no new emission from
        // either flow.
        when (selectedTab) {
            0 -> {
                val state = viewModel.shortVideoState.value
                updateLoadState(
                    state.isLoading,
                    state.isLoadingMore,
                    state.hasMore,
                    state.items.isNotEmpty(),
                    state.lastRefreshTime,
                )
            }

            1 -> {
                val state = viewModel.socialState.value
                updateLoadState(
                    state.isLoading,
                    state.isLoadingMore,
                    state.hasMore,
                    state.items.isNotEmpty(),
                    state.lastRefreshTime,
                )
            }

            else -> {
                // Page 2 has no paging, so load-more is switched off and any refresh state is
                // cleared.
                binding.refreshLayout.setLoadMoreEnabled(false)
                binding.refreshLayout.resetState()
            }
        }
    }

    private fun updateRefreshInset() {
        // Example: authLayout.top 600 and vpMineContent.top 40 give a header inset of 640.
        binding.refreshLayout.setRefreshHeaderTopInset(binding.authLayout.top + binding.vpMineContent.top)
    }

    /**
     * Measuring is posted so the page's item view exists after the pager lays out; a stale page
     * index or a moving pager abandons the attempt.
     */
    private fun adjustPagerHeight(targetIndex: Int) {
        val binding = bindingForCallback("mine_height") ?: return
        binding.vpMineContent.post {
            bindingForCallback("mine_height", binding) ?: return@post
            if (view == null) return@post
            if (targetIndex != binding.vpMineContent.currentItem) return@post
            if (binding.vpMineContent.scrollState != ViewPager2.SCROLL_STATE_IDLE) return@post
            val recyclerView = binding.vpMineContent.getChildAt(0) as? RecyclerView ?: return@post
            // Gives up when the holder for that position is not bound yet.
            val itemView = recyclerView.findViewHolderForAdapterPosition(targetIndex)?.itemView ?: return@post
            // Exact width with unspecified height makes the item report its full content height
            // rather than the pager's current height.
            itemView.measure(
                View.MeasureSpec.makeMeasureSpec(binding.vpMineContent.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            val itemLayoutParams = itemView.layoutParams as? ViewGroup.MarginLayoutParams
            // Example: measured 1500, margins 0 and 16, paddings 8 and 8 give 1532.
            val height = itemView.measuredHeight +
                (itemLayoutParams?.topMargin ?: 0) +
                (itemLayoutParams?.bottomMargin ?: 0) +
                binding.vpMineContent.paddingTop +
                binding.vpMineContent.paddingBottom
            // Writes only a positive, changed height, so an unchanged page requests no new layout.
            if (height > 0 && binding.vpMineContent.layoutParams.height != height) {
                binding.vpMineContent.updateLayoutParams {
                    this.height = height
                }
            }
        }
    }

    /**
     * Held as a property so the same instance is registered in onResume and unregistered in
     * onDestroyView.
     */
    private val tabPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Refresh state is reset only on a real page change; reselecting the same page keeps
            // it.
            if (position != selectedTab) {
                binding.refreshLayout.resetState()
                selectedTab = position
            }
            updateTabStyles(position)
            adjustPagerHeight(position)
            updateLoadMoreForTab()
            // Instant jumps arrive while idle and refresh here; swipes are still settling at this
            // point and refresh in onPageScrollStateChanged instead.
            if (isPageVisible() && binding.vpMineContent.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                selectContentTab(position)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {
            // On settle, the landed page is resized and refreshed if visible; any drag or settle
            // start notifies the refresh layouts.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                adjustPagerHeight(binding.vpMineContent.currentItem)
                if (isPageVisible()) {
                    selectContentTab()
                }
            } else {
                binding.root.notifyRefreshLayouts()
            }
        }
    }

    /**
     * Exactly one tab title is bold with a shown indicator; INVISIBLE keeps the other indicators'
     * space so the titles do not shift.
     */
    private fun updateTabStyles(selected: Int) {
        binding.tabWorksTitle.setTypeface(null, if (selected == 0) Typeface.BOLD else Typeface.NORMAL)
        binding.tabWorksIndicator.visibility = if (selected == 0) View.VISIBLE else View.INVISIBLE
        binding.tabReviewTitle.setTypeface(null, if (selected == 1) Typeface.BOLD else Typeface.NORMAL)
        binding.tabReviewIndicator.visibility = if (selected == 1) View.VISIBLE else View.INVISIBLE
        binding.tabInvitedTitle.setTypeface(null, if (selected == 2) Typeface.BOLD else Typeface.NORMAL)
        binding.tabInvitedIndicator.visibility = if (selected == 2) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Checked in: reward icon shown, standalone button hidden and disabled, inline action disabled
     * with the completed text; otherwise the reverse.
     */
    private fun updateCheckInViews(isCheckedIn: Boolean) {
        binding.ivCheckInReward.isVisible = isCheckedIn
        binding.tvStandaloneCheckInAction.isVisible = !isCheckedIn
        binding.tvStandaloneCheckInAction.isEnabled = !isCheckedIn
        binding.tvCheckInAction.isEnabled = !isCheckedIn
        binding.tvCheckInAction.setText(if (isCheckedIn) R.string.mine_task_modal_status_completed else R.string.mine_task_title)
    }

    /**
     * Binds only from the session; with no login result every text falls back and every count
     * shows 0.
     */
    fun bindUserInfo() {
        val loginResult = AuthSessionManager.getLoginResult()
        val avatar = loginResult?.displayAvatar()
        showId = loginResult?.displayShowId().orEmpty()
        updateBenefitLayout()
        // A null or blank nickname falls back to the default string.
        binding.nickNameText.text = loginResult?.displayNickname()?.ifBlank {
            getString(R.string.mine_default_nickname)
        } ?: getString(R.string.mine_default_nickname)
        // A blank id is shown as the unknown label inside the id format.
        binding.tvShowId.text = getString(R.string.mine_user_id_format, showId.ifBlank { getString(R.string.mine_unknown) })
        binding.userHeadView.setAvatar(avatar.orEmpty(), R.drawable.default_image)
        // fans, follower and good feed followed, likeData and vipCount, the same mapping as
        // bindStatistics, so later statistics overwrite these.
        binding.followed.text = formatCount(loginResult?.userInfo?.fans ?: 0)
        binding.likeData.text = formatCount(loginResult?.userInfo?.follower ?: 0)
        binding.vipCount.text = formatCount(loginResult?.userInfo?.good ?: 0)
    }

    fun bindProfile(profile: UserProfileDetail) {
        val loginResult = AuthSessionManager.getLoginResult()
        // Profile values win when non-blank and session values fill blanks; for example, a blank
        // xcAccount with session id 123 yields 123, and both blank show the unknown label.
        showId = profile.xcAccount.ifBlank { loginResult?.displayShowId().orEmpty() }
        updateBenefitLayout()
        binding.nickNameText.text = profile.nickname
            .ifBlank { loginResult?.displayNickname().orEmpty().ifBlank { getString(R.string.mine_default_nickname) } }
        binding.tvShowId.text = getString(R.string.mine_user_id_format, showId.ifBlank { getString(R.string.mine_unknown) })
        // Unlike bindUserInfo, this also passes the profile gender to the avatar view.
        binding.userHeadView.setAvatarWithGenderLabel(
            profile.avatar.ifBlank {
                loginResult?.displayAvatar().orEmpty()
            },
            R.drawable.default_image,
            profile.gender,
        )
    }

    fun bindStatistics(statistics: MineStatistics) {
        binding.followed.text = formatCount(statistics.fans)
        binding.likeData.text = formatCount(statistics.follower)
        binding.vipCount.text = formatCount(statistics.good)
    }

    fun updateBenefitLayout() {
        val loggedIn = LoginValidator.isLoginReady()
        val benefitState = viewModel.benefitState.value
        // The card stays visible when logged out only if sign rewards exist; play-earn and the
        // inline action need login, while the standalone check-in block and task icon show only
        // when logged out.
        binding.layoutBenefitCard.isVisible = loggedIn || benefitState.hasSignRewards
        binding.layoutPlayEarn.isVisible = loggedIn
        binding.layoutCheckIn.isVisible = !loggedIn
        binding.ivTaskReward.isVisible = !loggedIn
        binding.tvCheckInAction.isVisible = loggedIn

        // Example: logged in, signImg and coupons end at userId_text with 12dp margin; logged out,
        // they end at nickName_text with 4dp.
        val cashRecordAnchorId = if (loggedIn) R.id.userId_text else R.id.nickName_text
        val indicatorMargin = resources.getDimensionPixelSize(
            if (loggedIn) R.dimen.dimen_12dp else R.dimen.dimen_4dp,
        )
        listOf(binding.signImg, binding.coupons).forEach { view ->
            view.updateLayoutParams<ConstraintLayout.LayoutParams> {
                endToStart = cashRecordAnchorId
                marginEnd = indicatorMargin
            }
        }
    }

    private fun updateLoadState(
        isLoading: Boolean,
        isLoadingMore: Boolean,
        hasMore: Boolean,
        hasItems: Boolean,
        lastRefreshTime: Long,
    ) {
        // Load-more is on only with items, more pages and no load running; for example, items
        // present and hasMore true but isLoadingMore true turn it off.
        binding.refreshLayout.setLoadMoreEnabled(hasItems && hasMore && !isLoading && !isLoadingMore)
        if (isLoading) {
            binding.refreshLayout.startRefresh()
        } else {
            binding.refreshLayout.stopRefresh()
        }
        // The finished state is updated only once load-more stops, so an in-flight footer is not
        // ended early.
        if (!isLoadingMore) {
            binding.refreshLayout.setLoadMoreFinished(hasMore)
        }
        binding.refreshLayout.setLastRefreshTime(lastRefreshTime)
    }

    private fun formatCount(count: Int): String {
        // Negative counts are clamped to 0 before the Long formatting.
        return count.coerceAtLeast(0).toLong().formatCount()
    }

    private fun applyWindowInsets() {
        // Each emitted inset re-pads infoLayout from the stored base with the top inset added, and
        // sends the bottom inset to headInfo with its base.
        collectEventFlow { insets: InsetsCompat ->
            binding.infoLayout.setPadding(
                paddingLeft,
                paddingTop + insets.top,
                paddingRight,
                paddingBottom,
            )
            applyNavigationBarPadding(insets.bottom, binding.headInfo, basePaddingBottom)
        }
    }

    override fun onDestroyView() {
        // Clears listeners, the scroll-end target, the callback and the adapter before super; the
        // cleared adapter is what lets onResume reattach everything for a new view.
        binding.refreshLayout.resetState()
        binding.refreshLayout.setLoadMoreOnScrollEnd(null)
        binding.refreshLayout.setOnRefreshListener(null)
        binding.refreshLayout.setOnLoadMoreListener(null)
        binding.vpMineContent.unregisterOnPageChangeCallback(tabPageChangeCallback)
        binding.vpMineContent.adapter = null
        super.onDestroyView()
    }

    override fun shouldAutoShowTeenMode(): Boolean = false

    /**
     * Counts as visible only when resumed and not hidden.
     */
    private fun isPageVisible(): Boolean = isResumed && !isHidden
}

/**
 * These wrappers call fragment members from file-level code; this one and forwardBenefitState are
 * private to the file.
 */
private fun MineFragment.forwardUpdateTabs() {
    updateLoadMoreForTab()
}

fun MineFragment.forwardBindProfile(profile: UserProfileDetail) {
    bindProfile(profile)
}

fun MineFragment.forwardBindStatistics(statistics: MineStatistics) {
    bindStatistics(statistics)
}

fun MineFragment.forwardBindUserInfo() {
    bindUserInfo()
}

fun MineFragment.forwardBenefitLayout() {
    updateBenefitLayout()
}

/**
 * Fragment.isVisible requires the fragment to be added, not hidden and its view attached and
 * shown, which differs from isPageVisible's resumed check.
 */
fun MineFragment.isFragmentVisible(): Boolean = isVisible

private fun MineFragment.forwardBenefitState(state: MineBenefitUiState) {
    handleCheckInState(state)
}

/**
 * Suspends until cancelled, handing each benefit state to handleCheckInState.
 */
suspend fun MineFragment.observeBenefitState() {
    viewModel.benefitState.collect { state ->
        onBenefitState(state)
    }
}

fun MineFragment.onBenefitState(state: MineBenefitUiState) {
    forwardBenefitState(state)
}

/**
 * Suspends until cancelled; each view model event is handled in onMessage.
 */
suspend fun MineFragment.observeMessages() {
    viewModel.uiEvents.collect { event ->
        onMessage(event)
    }
}

fun MineFragment.onMessage(event: MineViewModel.UiEvent) {
    when (event) {
        is MineViewModel.UiEvent.Toast -> {
            // Shows the event's message with its type.
            ToastHelper.showToast(event.message, event.type)
        }
    }
}

suspend fun MineFragment.observeLoginResults() {
    // Collecting a flow suspends until it completes, so the entry-URL flow runs in its own child
    // coroutine; otherwise the login collector below would never start. This returns only when
    // both collectors finish or are cancelled.
    // The entry is loaded for the signed-in session (a no-op while it is already loading).
    AuthSessionManager.startPlayEarnEntry()
    coroutineScope {
        launch {
            AuthSessionManager.playEarnEntryUrlFlow.collect { url ->
                onRefresh(url)
            }
        }
        AuthSessionManager.loginResultFlow.collect { result ->
            onLoginResult(result)
        }
    }
}

/**
 * The emitted value is not used; each emission only recomputes the benefit card layout.
 */
fun MineFragment.onRefresh(value: String?) {
    forwardBenefitLayout()
}

/**
 * Every login result, including null, rebinds the header from the session; a reload follows only
 * when visible and a session exists.
 */
fun MineFragment.onLoginResult(result: LoginResult?) {
    forwardBindUserInfo()
    if (isFragmentVisible()) {
        refreshIfLoggedIn()
    }
}

suspend fun MineFragment.observeUserInfo() {
    viewModel.statisticsState.collect { state ->
        onUserInfo(state)
    }
}

fun MineFragment.onUserInfo(state: MineStatisticsUiState) {
    // Profile and counts are each applied only when present in the state.
    state.profile?.let { forwardBindProfile(it) }
    state.statistics?.let { forwardBindStatistics(it) }
}

suspend fun MineFragment.observeShortVideo() {
    // Any list state change resyncs the refresh layout, which reads the current values rather than
    // the emitted state.
    viewModel.shortVideoState.collect { state ->
        onUiEvent(state)
    }
}

fun MineFragment.onUiEvent(state: MineShortVideoUiState) {
    forwardUpdateTabs()
}

suspend fun MineFragment.observeSocial() {
    // Same resync for social state changes; the emitted state itself is not read.
    viewModel.socialState.collect { state ->
        onRefreshEvent(state)
    }
}

fun MineFragment.onRefreshEvent(state: MineSocialUiState) {
    forwardUpdateTabs()
}
