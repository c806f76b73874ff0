/*
 * Shows one user's fans or followed users in a single RecyclerView, with two tabs that switch
 * through the view model rather than through separate pages. initViews first saves the header
 * height and paddings, then sets up the list, refresh layout, clicks, state collection and insets,
 * and finally asks the view model to load with a scope, tab and target user id read from the
 * arguments. Two coroutines run while the view is STARTED: uiState drives tab styling, list
 * submission, the empty view and the refresh/load-more indicators, and events drive toasts and the
 * block dialog. Blocking is a round trip: the popup records selectedItem, the view model emits
 * ShowBlockConfirm, and the collector opens the dialog only if the ids match.
 */
package com.dx.show.ui.fragments

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import app.logging.setDebouncedClickListener
import app.model.FollowRelation
import app.model.RelationScope
import app.model.RelationTab
import app.model.UserRelationItem
import app.toast.ToastHelper

import com.dx.show.R
import com.dx.show.app.adapter.UserRelationAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.UserRelationViewModel
import com.dx.show.databinding.FragmentUserRelationBinding
import com.dx.show.databinding.PopupUserRelationActionBinding

import kotlinx.coroutines.launch

/**
 * 关注/粉丝页面
 *
 * 两个 Tab 复用同一个列表 adapter 展示关注/粉丝。
 */
class UserRelationFragment : BaseFragment<UserRelationViewModel, FragmentUserRelationBinding>() {

    /**
     * Baseline values read once in initViews before any inset is applied; setupInsets adds the
     * inset to these each time, so repeated inset emissions do not stack. For example, height 100
     * with top inset 24 gives 124 on every emission, never 148.
     */
    private var defaultHeaderHeight = 0
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    /**
     * At most one action popup is tracked; it is dismissed before a new one opens and when the
     * view is destroyed.
     */
    private var actionPopup: PopupWindow? = null
    /**
     * The item whose block was requested from the popup; a ShowBlockConfirm event is acted on only
     * when its userId matches this item, and it is cleared after a confirmed block or on view
     * destruction.
     */
    private var selectedItem: UserRelationItem? = null
    /**
     * Reference of the last list handed to the adapter, compared by identity so that state
     * emissions which keep the same list do not resubmit it.
     */
    private var relations: List<UserRelationItem>? = null
    /**
     * Last tab seen by the state collector; a change triggers a scroll stop and refresh reset
     * before the new tab is rendered.
     */
    private var currentTab: RelationTab? = null

    private val adapter = UserRelationAdapter()

    fun usesEdgeToEdge(): Boolean = true

    override fun initViews(savedInstanceState: Bundle?) {
        defaultHeaderHeight = requireBinding().rootConstraint.layoutParams.height
        headerPaddingTop = requireBinding().rootConstraint.paddingTop
        listPaddingBottom = requireBinding().relationList.paddingBottom
        setupRecycler()
        setupRefresh()
        setupClicks()
        observeUiState()
        setupInsets()
        // The target user id is null when the argument is absent, which is always the case for
        // bundles built by createArguments.
        viewModel.load(resolveEntrySource(), resolveInitialTab(), arguments?.getString(ARG_TARGET_USER_ID))
    }

    override fun initData() {
        viewModel.loadFirstPageIfEmpty()
    }

    override fun isLazyLoadEnabled(): Boolean = false

    override fun onDestroyView() {
        // Clearing the popup, listeners and adapter before super detaches the long-lived adapter
        // field and the fragment's lambdas from the view hierarchy being torn down.
        actionPopup?.dismiss()
        actionPopup = null
        selectedItem = null
        requireBinding().refreshLayout.resetRefreshState()
        requireBinding().refreshLayout.setOnRefreshListener(null)
        requireBinding().refreshLayout.setOnLoadMoreListener(null)
        requireBinding().relationList.adapter = null
        super.onDestroyView()
    }

    private fun setupClicks() {
        requireBinding().arrowImage.setDebouncedClickListener {
            navigateUp()
        }
        // headerLayout selects FANS and footerLayout selects FOLLOW, matching the
        // titleText/dividerA and countText/dividerB styling in the state collector.
        requireBinding().headerLayout.setDebouncedClickListener {
            viewModel.switchTab(RelationTab.FANS)
        }
        requireBinding().footerLayout.setDebouncedClickListener {
            viewModel.switchTab(RelationTab.FOLLOW)
        }
    }

    private fun setupRecycler() {
        // Resetting the caches makes the first state emission after a view recreation resubmit the
        // list and re-run the tab-change reset, even if the view model state is unchanged.
        relations = null
        currentTab = null
        requireBinding().relationList.layoutManager = LinearLayoutManager(requireContext())
        requireBinding().relationList.adapter = adapter
        // Guard against adding a second decoration and doubling the item spacing.
        if (requireBinding().relationList.itemDecorationCount == 0) {
            requireBinding().relationList.addItemDecoration(UserRelationAdapter.RelationItemDecoration())
        }
        adapter.onActionClick = { item ->
            handleRelationAction(item)
        }
        adapter.onProfileClick = { item ->
            navigate(
                R.id.userProfileFragment,
                UserProfileFragment.createArgs(item.nickname, item.userId, item.avatarUrl)
            )
        }
        adapter.onMoreClick = { anchor, item ->
            showActionPopup(anchor, item)
        }
    }

    private fun setupRefresh() {
        with(requireBinding().refreshLayout) {
            setContentScrollTarget(requireBinding().relationList)
            // Load more starts disabled; the state collector enables it once the current page has
            // items and more to load.
            setLoadMoreEnabled(false)
            // refresh returns false when no refresh is started, so the spinner is closed here
            // instead of waiting for a state change that never comes.
            setOnRefreshListener { if (!viewModel.refresh()) forceCompleteRefresh() }
            // Same idea for load more: if no request starts, the footer is finished with the
            // current page's hasMore.
            setOnLoadMoreListener { if (!viewModel.loadMore()) finishLoadMore(viewModel.uiState.value.currentPage.hasMore) }
        }
        requireBinding().emptyStateView.setOnClickListener {
            // Tapping the empty view retries only in the error case; a plain empty list ignores
            // taps.
            if (viewModel.uiState.value.currentPage.errorMessage != null) {
                requireBinding().refreshLayout.startRefresh()
            }
        }
    }

    /** 在视图处于 STARTED 期间收集页面状态与一次性事件。 */
    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { state ->
                    if (currentTab != state.currentTab) {
                        requireBinding().relationList.stopScroll()
                        requireBinding().refreshLayout.resetRefreshState()
                        currentTab = state.currentTab
                    }
                    requireBinding().titleText.bindTabStyle(
                        indicatorView = requireBinding().dividerA,
                        selected = state.currentTab == RelationTab.FANS
                    )
                    requireBinding().countText.bindTabStyle(
                        indicatorView = requireBinding().dividerB,
                        selected = state.currentTab == RelationTab.FOLLOW
                    )
                    // Identity check rather than equality: only a new list instance from the view
                    // model is submitted.
                    if (state.currentItems !== relations) {
                        relations = state.currentItems
                        adapter.submitList(state.currentItems)
                    }
                    val page = state.currentPage
                    // The empty view needs hasLoaded, so before the first load finishes an empty
                    // list keeps the list visible and the empty text hidden.
                    val showEmpty = page.hasLoaded && state.currentItems.isEmpty()
                    requireBinding().emptyStateView.visibility = if (showEmpty) View.VISIBLE else View.GONE
                    requireBinding().emptyStateView.text =
                        getString(
                            if (page.errorMessage == null) R.string.relation_empty else R.string.relation_load_failed
                        )
                    requireBinding().relationList.visibility = if (showEmpty) View.GONE else View.VISIBLE
                    // Pull-to-refresh is blocked while a load-more is running so both do not run
                    // at once.
                    requireBinding().refreshLayout.setRefreshEnabled(!page.isLoadingMore)
                    // All four conditions must hold: for example 20 items with hasMore true but
                    // isRefreshing true keeps load more disabled.
                    requireBinding().refreshLayout.setLoadMoreEnabled(
                        state.currentItems.isNotEmpty() && page.hasMore && !page.isRefreshing && !page.isLoadingMore
                    )
                    requireBinding().refreshLayout.setLastRefreshTime(page.lastRefreshTime)
                    // The refresh indicator follows the state rather than the gesture, so
                    // refreshes started by the view model also show the spinner.
                    if (page.isRefreshing) {
                        requireBinding().refreshLayout.showRefreshing()
                    } else {
                        requireBinding().refreshLayout.forceCompleteRefresh()
                    }
                    // The footer is finished only once load-more has ended, passing hasMore so it
                    // can show the no-more state.
                    if (!page.isLoadingMore) {
                        requireBinding().refreshLayout.finishLoadMore(
                            hasMore = page.hasMore
                        )
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is UserRelationViewModel.UiEvent.Toast -> {
                            ToastHelper.showToast(event.message, event.type)
                        }
                        is UserRelationViewModel.UiEvent.ShowBlockConfirm -> {
                            // An event for a different user, or after selectedItem was cleared, is
                            // ignored.
                            selectedItem
                                ?.takeIf { it.userId == event.userId }
                                ?.let { confirmUnfollowDialog(it) }
                        }
                    }
                }
            }
        }
    }

    /**
     * 粉丝操作菜单：
     * “移除粉丝”需二次确认；
     * “拉黑粉丝”先记下当前条目，再请求拉黑确认。
     */
    fun showActionPopup(anchor: View, item: UserRelationItem) {
        // Closing any open popup first keeps a single popup on screen.
        actionPopup?.dismiss()
        val binding = PopupUserRelationActionBinding.inflate(LayoutInflater.from(requireContext()))
        // The popup is focusable, and with a transparent background and outside touch enabled,
        // tapping outside closes it.
        val popup = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            isOutsideTouchable = true
            elevation = ELEVATION_PX.toFloat()
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        binding.firstAction.setDebouncedClickListener {
            popup.dismiss()
            showConfirmDialog(
                title = getString(R.string.remove_fan_title),
                confirmText = getString(R.string.remove_fan_message)
            ) {
                // The fan is removed only after the dialog is confirmed.
                viewModel.removeItem(item)
            }
        }
        binding.secondAction.setDebouncedClickListener {
            popup.dismiss()
            // The item is stored before the request so the ShowBlockConfirm event can be matched
            // to it.
            selectedItem = item
            viewModel.confirmBlock(item.userId)
        }

        // 水平向左偏移两个尺寸之和，垂直上移锚点高度的一半。
        popup.showAsDropDown(
            anchor,
            -(resources.getDimensionPixelSize(R.dimen.relation_popup_offset)
                + resources.getDimensionPixelSize(R.dimen.relation_popup_margin)),
            -anchor.height / 2
        )
        actionPopup = popup
    }

    /**
     * Shows the block dialog; on confirm it blocks the user, removes the row and clears
     * selectedItem, while cancelling leaves selectedItem set.
     */
    fun confirmUnfollowDialog(item: UserRelationItem) {
        showConfirmDialog(
            title = getString(R.string.block_user_title),
            confirmText = getString(R.string.block_user_message)
        ) {
            viewModel.blockUser(item.userId)
            viewModel.removeItem(item)
            selectedItem = null
        }
    }

    /**
     * Each button press sends the follow request and updates the row's status right away: FOLLOW
     * becomes CANCEL_FOLLOW, CANCEL_FOLLOW becomes FOLLOW, FOLLOW_BACK becomes MUTUAL_FOLLOW, and
     * MUTUAL_FOLLOW becomes FOLLOW_BACK only after the unfollow dialog is confirmed.
     */
    fun handleRelationAction(item: UserRelationItem) {
        when (item.relationStatus) {
            FollowRelation.FOLLOW -> {
                viewModel.setFollowed(item.userId, true)
                viewModel.updateItemStatus(item, FollowRelation.CANCEL_FOLLOW)
            }
            FollowRelation.CANCEL_FOLLOW -> {
                viewModel.setFollowed(item.userId, false)
                viewModel.updateItemStatus(item, FollowRelation.FOLLOW)
            }
            FollowRelation.MUTUAL_FOLLOW -> {
                showConfirmDialog(
                    title = getString(R.string.unfollow_title),
                    confirmText = getString(R.string.unfollow_message)
                ) {
                    viewModel.setFollowed(item.userId, false)
                    viewModel.updateItemStatus(item, FollowRelation.FOLLOW_BACK)
                }
            }
            FollowRelation.FOLLOW_BACK -> {
                viewModel.setFollowed(item.userId, true)
                viewModel.updateItemStatus(item, FollowRelation.MUTUAL_FOLLOW)
            }
        }
    }

    /**
     * 关注关系 Tab 切换样式
     * 选中：选中色粗体，指示条可见
     * 未选中：常规色正常体，指示条隐藏
     */
    private fun TextView.bindTabStyle(indicatorView: View, selected: Boolean) {
        setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (selected) R.color.relation_tab_selected else R.color.relation_tab_normal
            )
        )
        // Fake bold keeps the typeface, so the selected tab thickens without a font change.
        paint.isFakeBoldText = selected
        // INVISIBLE rather than GONE keeps the indicator's space, so switching tabs does not shift
        // the layout.
        indicatorView.visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    private fun setupInsets() {
        collectEventFlow { insets ->
            requireBinding().rootConstraint.setPadding(
                requireBinding().rootConstraint.paddingLeft,
                headerPaddingTop + insets.top,
                requireBinding().rootConstraint.paddingRight,
                requireBinding().rootConstraint.paddingBottom
            )
            // Header height grows by the top inset so its content keeps the original height below
            // the status bar; for example 100 plus 24 gives 124.
            requireBinding().rootConstraint.updateLayoutParams<ViewGroup.LayoutParams> {
                height = defaultHeaderHeight + insets.top
            }
            // The list's saved bottom padding is passed with the bottom inset, and the load-more
            // footer gets the same inset.
            applyNavigationBarPadding(insets.bottom, requireBinding().relationList, listPaddingBottom)
            requireBinding().refreshLayout.setLoadMoreBottomInset(insets.bottom)
        }
    }

    /**
     * Any missing or unknown value falls back to FANS.
     */
    fun resolveInitialTab(): RelationTab {
        return when (arguments?.getString(ARG_INITIAL_TAB)) {
            VALUE_INITIAL_TAB_FOLLOW -> RelationTab.FOLLOW
            else -> RelationTab.FANS
        }
    }

    /**
     * Any missing or unknown value falls back to MINE.
     */
    fun resolveEntrySource(): RelationScope {
        return when (arguments?.getString(ARG_ENTRY_SOURCE)) {
            VALUE_ENTRY_SOURCE_USER_PROFILE -> RelationScope.USER_PROFILE
            else -> RelationScope.MINE
        }
    }

    companion object {
        private const val ELEVATION_PX = 8

        /**
         * Always writes the MINE scope and no target user id; only the initial tab varies with
         * showFollow.
         */
        fun createArguments(showFollow: Boolean): Bundle {
            return Bundle().apply {
                putString(ARG_ENTRY_SOURCE, VALUE_ENTRY_SOURCE_MINE)
                putString(
                    ARG_INITIAL_TAB,
                    if (showFollow) VALUE_INITIAL_TAB_FOLLOW else VALUE_INITIAL_TAB_FANS
                )
            }
        }

        private const val ARG_ENTRY_SOURCE = "arg_entry_source"
        private const val ARG_INITIAL_TAB = "arg_initial_tab"
        private const val ARG_TARGET_USER_ID = "arg_target_user_id"

        private const val VALUE_ENTRY_SOURCE_MINE = "mine"

        private const val VALUE_ENTRY_SOURCE_USER_PROFILE = "user_profile"
        private const val VALUE_INITIAL_TAB_FANS = "fans"
        private const val VALUE_INITIAL_TAB_FOLLOW = "follow"

    }
}
