/*
 * Shows the current user's social posts as a list inside a parent fragment, sharing that parent's
 * MineViewModel. A single collector of socialState, active while the view is started, switches
 * between the list, an empty placeholder and a retry message, then submits the items to the
 * adapter. After each commit and layout it asks the parent MineFragment to re-measure its height,
 * because the list cannot scroll itself and the parent sizes around it. Loading starts from
 * onRefresh only if nothing has loaded and nothing is in flight, or when the user taps the error
 * message.
 */
package com.dx.show.ui.fragments.mine

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.callback.RecyclerHost
import app.logging.setDebouncedClickListener
import com.dx.show.app.adapter.MineSocialPostAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.UploadEventHub
import com.dx.show.app.decoration.ProfileSocialPostDecoration
import com.dx.show.app.viewmodel.MineViewModel
import com.dx.show.databinding.FragmentMineSocialTabBinding
import com.dx.show.ui.fragments.ConversationMediaPreviewFragment
import com.dx.show.ui.fragments.MineFragment
import com.dx.show.ui.fragments.SocialDetailFragment
import com.dx.show.ui.fragments.UserProfileFragment
import app.publication.draft.DraftNavGuard
import kotlinx.coroutines.launch
import app.model.EntrySource
import app.model.SocialImageItem
import app.model.isOne
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper

class MineSocialTabFragment : BaseFragment<MineViewModel, FragmentMineSocialTabBinding>(), RecyclerHost {

    private lateinit var socialPostAdapter: MineSocialPostAdapter
    private val publishAction = DraftNavGuard()

    override fun initViews(savedInstanceState: Bundle?) {
        // Posts whose id UploadEventHub treats as a local publish id only show a toast, and the
        // detail screen opens only when auditStatus.isOne() holds; otherwise a tap does nothing.
        socialPostAdapter = MineSocialPostAdapter(
            onItemClick = { post ->
                if (UploadEventHub.isLocalPublishId(post.postId)) {
                    ToastHelper.showToast(getString(StringIds.postPublishingTip), ToastType.Confirmation)
                    return@MineSocialPostAdapter
                }
                if (post.auditStatus.isOne()) {
                    navigateMainWithDefaultAnim(
                        ResourceIds.socialDetail,
                        SocialDetailFragment.build(postId = post.postId, entrySource = EntrySource.PROFILE)
                    )
                }
            },
            onProfileClick = { post ->
                navigateMainWithDefaultAnim(
                    ResourceIds.userProfile,
                    UserProfileFragment.createArgs(post.creatorName, post.creatorId, post.creatorAvatar)
                )
            },
            onImageClick = ::openImagePreview,
            onDeleteClick = { post ->
                showConfirmDialog(
                    getString(StringIds.deletePostTitle),
                    getString(StringIds.deletePostMessage)
                ) {
                    // The delete request reaches the view model only from the dialog's confirm
                    // action.
                    viewModel.deleteMoment(post.postId)
                }
            }
        )
        requireBinding().rvGrid.apply {
            // Vertical scrolling is disabled here, so the list's height and scrolling depend on
            // the parent.
            layoutManager = NoScrollLinearLayoutManager(requireContext())
            adapter = socialPostAdapter
            // Keeps a single decoration if this setup runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(ProfileSocialPostDecoration())
            }
        }
        setupPublishAction()
        setupEmptyTipClick()
        observeUiState()
    }

    override fun createViewModel(): MineViewModel {
        // Scoping to the parent fragment means this tab reads and changes the same MineViewModel
        // and socialState as its parent.
        return ViewModelProvider(requireParentFragment())[MineViewModel::class.java]
    }

    private fun setupEmptyTipClick() {
        requireBinding().tvTitle.setDebouncedClickListener {
            // Reloads only when the state holds a non-blank error message, so taps on the plain
            // empty tip do nothing.
            if (viewModel.socialState.value.errorMessage.isNullOrBlank().not()) {
                loadPosts()
            }
        }
    }

    private fun setupPublishAction() {
        // The empty placeholder is the publish entry; the navigation runs as the continuation
        // handed to DraftNavGuard.
        requireBinding().msvState.setDebouncedClickListener {
            publishAction.checkAndProceed(
                fragment = this,
                viewModel = viewModel,
                entryPoint = DraftNavGuard.EntryPoint.SOCIAL,
            ) {
                navigateTo(ResourceIds.socialPublish)
            }
        }
    }

    override fun onRefresh() {
        val state = viewModel.socialState.value
        // Starts only the first load: with hasLoaded=false, isLoading=false and
        // isLoadingMore=false it reloads, and any load in progress or already finished skips it.
        if (!state.hasLoaded && !state.isLoading && !state.isLoadingMore) {
            loadPosts()
        }
    }

    private fun loadPosts() {
        // Tied to the view lifecycle, so the reload is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.reloadSocial()
        }
    }

    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.socialState.collect { state ->
                    val binding = requireBinding()
                    // Example: hasLoaded=true, no items, errorMessage="timeout" gives
                    // showError=true and shouldShowEmpty=false, so the placeholder hides and an
                    // enabled retry tip shows; with a null message the disabled no-posts tip shows
                    // instead; with any items both are false and the tip hides.
                    val showError = state.hasLoaded && state.items.isEmpty() && !state.errorMessage.isNullOrBlank()
                    val shouldShowEmpty = state.items.isEmpty() && !showError
                    val isEmpty = state.items.isEmpty()
                    binding.msvState.isVisible = shouldShowEmpty
                    if (!isEmpty) {
                        binding.rvGrid.isVisible = true
                    } else {
                        binding.rvGrid.isVisible = false
                    }
                    binding.tvTitle.text = getString(if (showError) StringIds.loadFailedRetryTip else StringIds.noSocialPostsTip)
                    binding.tvTitle.isEnabled = showError
                    binding.tvTitle.isVisible = shouldShowEmpty || showError
                    // Once the list is committed and laid out, let the parent re-measure its height
                    if (!isEmpty) {
                        // If bindingForCallback yields null for the captured binding, the callback
                        // stops here; otherwise the post waits for the next layout pass so the
                        // parent measures the final row heights.
                        socialPostAdapter.submitItems(state.items) {
                            if (bindingForCallback("mine_list_commit", binding) == null) return@submitItems
                            binding.rvGrid.post {
                                if (bindingForCallback("mine_list_layout", binding) != null) {
                                    (parentFragment as? MineFragment)?.applyHeightRequest()
                                }
                            }
                        }
                    } else {
                        // An empty list is still submitted so old rows are cleared, and the post
                        // goes to the root because the list is hidden.
                        socialPostAdapter.submitItems(emptyList()) {
                            if (bindingForCallback("mine_list_commit", binding) == null) return@submitItems
                            binding.root.post {
                                if (bindingForCallback("mine_list_layout", binding) != null) {
                                    (parentFragment as? MineFragment)?.applyHeightRequest()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getRecyclerView(): RecyclerView {
        // Gives RecyclerHost callers this tab's list.
        return requireBinding().rvGrid
    }

    /**
     * index is the tapped image's position within imageList.
     */
    private fun openImagePreview(index: Int, imageList: List<SocialImageItem>) {
        navigateMainWithDefaultAnim(
            ResourceIds.mediaPreview,
            ConversationMediaPreviewFragment.createArgs(imageList, index)
        )
    }
}
