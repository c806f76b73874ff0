/*
 * Shows the user's short-video posts as a two-column grid inside MineFragment and shares that
 * parent's MineViewModel. initViews builds the grid and wires the adapter's delete and open
 * callbacks. It also sets up the empty-state views for retry and publishing, then starts
 * collecting shortVideoState. Each state decides which of the empty view, the error tip and the
 * grid are visible, then submits the items. After the adapter commits, the parent re-applies its
 * height, because the grid does not scroll by itself. onRefresh and the retry tip both reload
 * through loadPosts.
 */
package com.dx.show.ui.fragments.mine

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.RecyclerHost
import app.logging.setDebouncedClickListener
import app.model.isOne
import app.publication.draft.DraftNavGuard
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import com.dx.show.app.adapter.MineShortVideoPostAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.CameraMicPermissionHelper
import com.dx.show.app.core.util.SocialPublishLogger
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.viewmodel.MineShortVideoUiState
import com.dx.show.app.viewmodel.MineViewModel
import com.dx.show.databinding.FragmentMineShortVideoTabBinding
import com.dx.show.ui.fragments.FeedDetailFragment
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.ui.fragments.ShortVideoRecordFragment
import kotlinx.coroutines.launch

/**
 * 我的短视频 Tab 页
 *
 * 显示用户发布的短视频列表
 */
class MineShortVideoTabFragment : BaseFragment<MineViewModel, FragmentMineShortVideoTabBinding>(),
    RecyclerHost {
    /**
     * Guard for the publish entry: the recorder flow is only set up inside the block passed to its
     * checkAndProceed.
     */
    val publishLauncher = DraftNavGuard()

    // 短视频动态适配器
    val postAdapter = MineShortVideoPostAdapter()

    /**
     * Exposes the grid through RecyclerHost; requireBinding means this needs a live view.
     */
    override fun getRecyclerView(): RecyclerView = requireBinding().rvGrid

    override fun onRefresh() {
        val currentState = viewModel.shortVideoState.value
        // A refresh only triggers the first load: once hasLoaded is true, or while a load or
        // load-more is running, it does nothing, so repeated refreshes start no duplicate
        // requests.
        if (!currentState.hasLoaded && !currentState.isLoading && !currentState.isLoadingMore) {
            loadPosts()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // 初始化 RecyclerView
        requireBinding().rvGrid.apply {
            // No item animations, so a committed list is laid out at once before the parent
            // measures it.
            itemAnimator = null
            // The grid never scrolls itself and lays out every row; scrolling is left to the outer
            // container, which is why renderState asks MineFragment to re-apply height.
            layoutManager = object : GridLayoutManager(requireContext(), 2) {
                // 禁止RecyclerView内部滚动
                override fun canScrollVertically() = false
            }
            adapter = postAdapter
            // Prevents stacking a second decoration, which would double the spacing, if initViews
            // runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(GridSpacingItemDecoration())
            }
        }

        // 设置删除回调
        postAdapter.onRemoveClick = { post ->
            // 二次确认
            val confirmTitle = getString(StringIds.deletePostTitle)
            val confirmContent = getString(StringIds.deletePostMessage)
            showConfirmDialog(confirmTitle, confirmContent) {
                // Deletion runs only from the confirm action of the dialog.
                viewModel.deleteShortVideo(post.id)
            }
        }

        // 设置点击回调
        postAdapter.onItemClick = onItemClick@{ post ->
            if (UploadEventHub.isLocalPublishId(post.id)) {
                // A local publish id marks a post that is still uploading, so it opens no detail
                // page and only shows a tip.
                ToastHelper.showToast(getString(StringIds.postStillPublishingTip), ToastType.Confirmation)
                return@onItemClick
            }
            // Posts whose auditStatus is not one, or that have a blank id, are ignored silently.
            if (!post.auditStatus.isOne() || post.id.isBlank()) {
                return@onItemClick
            }
            // The whole current list and its paging cursors go to the detail page, so it can show
            // neighbours and keep paging from the same point.
            val currentState = viewModel.shortVideoState.value
            navigateTo(
                ResourceIds.feedDetailFragment,
                FeedDetailFragment.createProfileArgs(
                    items = currentState.items,
                    selectedId = post.id,
                    userId = AuthSessionManager.loginResult?.userId.orEmpty(),
                    isOwner = true,
                    hasMore = currentState.hasMore,
                    nextCursorTime = currentState.nextCursorTime,
                    nextCursorId = currentState.nextCursorId
                )
            )
        }

        setupPublishAction()
        setupEmptyTip()
        // 观察视图状态
        observeViewState()
    }

    fun setupEmptyTip() {
        // Clicks only retry when the state carries an error message; renderState also disables
        // this view outside the error case.
        requireBinding().tvTitle.setDebouncedClickListener {
            val currentState = viewModel.shortVideoState.value
            if (!currentState.errorMessage.isNullOrBlank()) {
                loadPosts()
            }
        }
    }

    fun setupPublishAction() {
        // Tapping the empty-state view starts the short-video publish flow.
        requireBinding().msvState.setDebouncedClickListener {
            publishLauncher.checkAndProceed(
                fragment = this,
                viewModel = viewModel,
                entryPoint = DraftNavGuard.EntryPoint.SHORT_VIDEO
            ) {
                // One flow logger covers the entry, the permission events and the navigation; its
                // flowId becomes the recorder's parentFlowId.
                val flowLogger = SocialPublishLogger.createFlow("short_video")
                flowLogger.logInfo("record_entry_clicked", "source" to "mine_short_video_tab")
                // onGranted skips navigation if the view was destroyed while the permission
                // request was open.
                CameraMicPermissionHelper.requestCameraAndMic(
                    this@MineShortVideoTabFragment,
                    onEvent = { state ->
                        flowLogger.logInfo("permission", "permission" to "camera_audio", "state" to state)
                    },
                    onGranted = {
                        if (view == null) return@requestCameraAndMic
                        flowLogger.logInfo("record_navigation_requested", "source" to "mine_short_video_tab")
                        navigateTo(
                            destinationId = ResourceIds.shortVideoRecordFragment,
                            args = ShortVideoRecordFragment.createArguments(parentFlowId = flowLogger.flowId)
                        )
                    }
                )
            }
        }
    }

    /**
     * 加载短视频帖子列表
     */
    fun loadPosts() {
        // Runs on the view lifecycle scope, so the reload is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.reloadShortVideos()
        }
    }

    /**
     * 观察视图状态
     */
    private fun observeViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, rendering the latest state
            // again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.shortVideoState.collect { state ->
                    renderState(state)
                }
            }
        }
    }

    private suspend fun renderState(state: MineShortVideoUiState) {
        val binding = requireBinding()
        // The error tip needs a finished load with no items and an error text: hasLoaded true, no
        // items and error "x" shows the retry tip and hides msvState. Before the first load, an
        // empty list shows the empty view even with an error.
        val showErrorTip = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
        val emptyVisible = state.items.isEmpty() && !showErrorTip
        val listEmpty = state.items.isEmpty()
        binding.msvState.visibility = if (emptyVisible) View.VISIBLE else View.GONE
        binding.tvTitle.text = getString(
            if (showErrorTip) {
                StringIds.loadFailedRetryTip
            } else {
                StringIds.emptyShortVideoTip
            }
        )
        // tvTitle is clickable only in error mode, matching the guard in setupEmptyTip.
        binding.tvTitle.isEnabled = showErrorTip
        binding.tvTitle.visibility = if (emptyVisible || showErrorTip) View.VISIBLE else View.GONE
        binding.rvGrid.visibility = if (listEmpty) View.GONE else View.VISIBLE

        if (listEmpty) {
            postAdapter.submitItems(emptyList()) {
                // Each callback stops once bindingForCallback yields null for the captured
                // binding.
                bindingForCallback("mine_list_commit", binding) ?: return@submitItems
                // Posting waits for the next frame, so the parent measures after the empty list is
                // applied.
                binding.root.post {
                    bindingForCallback("mine_list_layout", binding) ?: return@post
                    (parentFragment as? MineFragment)?.applyHeightRequest()
                }
            }
            return
        }

        postAdapter.submitItems(state.items) {
            bindingForCallback("mine_list_commit", binding) ?: return@submitItems
            binding.rvGrid.post {
                bindingForCallback("mine_list_layout", binding) ?: return@post
                // New positions can move items to another column or row, so decoration offsets are
                // recomputed before the relayout.
                binding.rvGrid.invalidateItemDecorations()
                binding.rvGrid.requestLayout()
                (parentFragment as? MineFragment)?.applyHeightRequest()
            }
        }
    }

    override fun createViewModel(): MineViewModel {
        // Scoped to the parent fragment, so this tab uses the same ViewModel instance as
        // MineFragment.
        return ViewModelProvider(requireParentFragment()).get(MineViewModel::class.java)
    }

    /**
     * 网格间距装饰类
     */
    class GridSpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // Views being removed have no adapter position and keep zero offsets.
            if (position == RecyclerView.NO_POSITION) return

            val spanCount = 2 // 两列
            // At density 3.0, 6dp gives 18px, so each column gives up 9px toward the centre gap.
            val spacing = (6 * view.resources.displayMetrics.density).toInt() // 6dp转px

            // Position 3 gives column 1, second row: left 9, right 0, top 18 at density 3.0.
            val column = position % spanCount

            // 左右间距：左侧无左间距，右侧无右间距，中间平分
            outRect.left = if (column == 0) 0 else spacing / 2
            outRect.right = if (column == 0) spacing / 2 else 0

            // 上下间距：第一行无上间距，其他行有上间距
            if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
