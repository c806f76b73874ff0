/*
 * Shows a refreshable, paged list of like interactions backed by InteractionLikeViewModel.
 * initViews records the layout's original paddings, then wires click handlers, the adapter, the
 * refresh layout, three flow collectors and inset handling, and initData starts the first load. A
 * single state collector drives the adapter, refresh and load-more indicators, empty view and
 * title. Two event flows turn mark-read results into toasts and loaded like items into navigation
 * to a detail screen.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.R
import com.dx.show.app.adapter.InteractionLikeAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.decoration.ProfileSocialPostDecoration as InteractionListDecoration
import app.model.InteractionLikeItem
import app.model.InteractionActor as InteractionMessageActor
import com.dx.show.app.viewmodel.InteractionLikeViewModel
import com.dx.show.app.viewmodel.LoadResult
import com.dx.show.app.viewmodel.MarkReadResult
import com.dx.show.databinding.FragmentInteractionLikeBinding
import kotlinx.coroutines.launch
import app.toast.ToastHelper

class InteractionLikeFragment : BaseFragment<InteractionLikeViewModel, FragmentInteractionLikeBinding>() {

    val showsToolbar: Boolean = false
    val showsBackButton: Boolean = true

    private lateinit var likeAdapter: InteractionLikeAdapter
    private var headerPaddingTop = 0
    private var listPaddingBottom = 0
    private var items: List<InteractionLikeItem>? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // Base paddings are read once, before any insets arrive, so each inset update adds to the
        // layout's own padding instead of to an already padded value.
        headerPaddingTop = binding.root.paddingTop
        listPaddingBottom = binding.recyclerView.paddingBottom

        // setupRecyclerView must run before observeViewModel, because the state collector calls
        // submitItems on the lateinit likeAdapter.
        setupClickListeners()
        setupRecyclerView()
        setupRefreshLayout()
        observeViewModel()
        setupInsets()
    }

    override fun initData() {
        // The indicator is shown right away rather than waiting for the first state emission to
        // report isRefreshing.
        binding.refreshLayout.startRefreshing()
        viewModel.reload()
    }

    private fun setupInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(
                binding.root,
                headerPaddingTop,
                insets.top
            )
            applyNavigationBarPadding(
                insets.bottom,
                binding.recyclerView,
                listPaddingBottom
            )
        }
    }

    private fun setupRecyclerView() {
        // Clearing the cached list makes the first state emission submit its items to this new
        // adapter, even when the state still holds the same list instance as before the view was
        // rebuilt.
        items = null
        likeAdapter = InteractionLikeAdapter(
            viewModel::requestOpenWork,
            ::openActorProfile
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = likeAdapter
            // The count check keeps a second decoration from being stacked on the same
            // RecyclerView, which would double the spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(InteractionListDecoration())
            }
        }
    }

    private fun setupRefreshLayout() {
        binding.emptyStateView.setOnClickListener {
            // A tap retries only after a failed load; on a plain empty list the tap does nothing.
            if (viewModel.state.value.errorMessage.isNullOrBlank().not()) {
                binding.refreshLayout.triggerRefresh()
            }
        }
        binding.refreshLayout.setLastRefreshTime(0L)
        binding.refreshLayout.setOnRefreshListener {
            viewModel.reload()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            val state = viewModel.state.value
            // When a refresh or page load is already running, or no pages remain, the footer is
            // closed with the current hasMore flag and no second request is started.
            if (state.isRefreshing || state.isLoadingMore || state.hasMore.not()) {
                binding.refreshLayout.finishLoadMore(state.hasMore)
                return@setOnLoadMoreListener
            }
            viewModel.loadMore()
        }
    }

    private fun setupClickListeners() {
        binding.leftFrame.setOnClickListener { navigateUp() }
        binding.titleText.setOnClickListener { viewModel.refresh() }
    }

    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return; the three
            // launches below collect their flows in parallel.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.state.collect { state ->
                        binding.titleText.isEnabled = state.isMarkingAllRead.not()
                        binding.titleText.alpha = if (state.isMarkingAllRead) 0.5f else 1f
                        // The comparison is by reference, so an emission that only changes flags
                        // does not resubmit an unchanged list.
                        if (items !== state.items) {
                            items = state.items
                            likeAdapter.submitItems(state.items)
                        }
                        if (state.isRefreshing) binding.refreshLayout.startRefreshing() else binding.refreshLayout.finishRefreshing()
                        // While a page load is in flight the footer is left as is, and the
                        // emission that clears isLoadingMore closes it.
                        if (state.isLoadingMore.not()) binding.refreshLayout.finishLoadMore(state.hasMore)
                        // Items empty with hasLoaded false, as before the first response, keeps
                        // the list visible and the empty view hidden; only an empty list after a
                        // load shows it.
                        val shouldShowEmpty = state.items.isEmpty() && state.hasLoaded
                        binding.emptyStateView.visibility = if (shouldShowEmpty) View.VISIBLE else View.GONE
                        binding.emptyStateView.text = getString(if (!state.errorMessage.isNullOrBlank()) R.string.interaction_load_failed else R.string.interaction_like_empty)
                        binding.recyclerView.visibility = if (shouldShowEmpty) View.GONE else View.VISIBLE
                        binding.refreshLayout.setLastRefreshTime(state.lastRefreshTime)
                        // With an empty list or hasMore false, pulling up does not open the
                        // load-more footer.
                        binding.refreshLayout.setLoadMoreEnabled(state.items.isNotEmpty() && state.hasMore)
                    }
                }
                launch {
                    viewModel.events.collect { result ->
                        when (result) {
                            MarkReadResult.AllRead -> {
                                ToastHelper.showToast(getString(R.string.interaction_all_marked_read), ToastType.Notice)
                            }
                            is MarkReadResult.Error -> {
                                ToastHelper.showToast(result.message, ToastType.Confirmation)
                            }
                        }
                    }
                }
                launch {
                    viewModel.likeEvents.collect { result ->
                        when (result) {
                            is LoadResult.Ready -> openItemDetail(result.item)
                            is LoadResult.Error -> ToastHelper.showToast(result.message, ToastType.Confirmation)
                        }
                    }
                }
            }
        }
    }

    private fun openActorProfile(actor: InteractionMessageActor) {
        // A userId such as "abc", "0" or "-5" becomes null and shows a toast; only a positive
        // number proceeds, and the original string, not the parsed number, is passed on.
        val userId = actor.userId.toLongOrNull()?.takeIf { it > 0L }
        if (userId == null) {
            ToastHelper.showToast(getString(R.string.user_profile_unavailable), ToastType.Confirmation)
            return
        }
        navigateCurrent(
            R.id.userProfile,
            UserProfileFragment.createArgs(
                actor.nickname,
                actor.userId,
                actor.avatarUrl
            )
        )
    }

    fun openItemDetail(item: InteractionLikeItem) {
        // The content id is passed to both detail screens as a string.
        val contentId = item.contentId.toString()
        // Sub types 2 and 4 open the feed detail, 1 opens the social detail
        when (item.subType) {
            2, 4 -> {
                navigateCurrent(
                    R.id.feedDetail,
                    FeedDetailFragment.createNoteArgs(contentId)
                )
            }
            1 -> {
                navigateCurrent(
                    R.id.socialDetail,
                    SocialDetailFragment.createArgs(contentId)
                )
            }
            else -> ToastHelper.showToast(getString(R.string.content_type_unsupported), ToastType.Confirmation)
        }
    }
}
