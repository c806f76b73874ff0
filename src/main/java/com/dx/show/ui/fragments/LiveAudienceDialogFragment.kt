/*
 * Shows a bottom sheet that pages through the viewers of a live room and lets the room's anchor
 * switch to a list of blocked viewers, then mute, unmute, block or unblock one viewer from a popup
 * menu. Loaded records go into an insertion-ordered map keyed by user id. updateViewState pushes
 * that map to the adapter and uses it to drive the empty or error state, the list switch and the
 * refresh controls. The loading flag and the adapter's processing user id work as locks: while
 * either is set, new loads, list switches and menu actions are refused. A successful block is
 * reported through the parent fragment manager, and the companion's show builds the argument
 * bundle that the room and anchor getters read.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.logging.setDebouncedClickListener
import com.dx.show.app.adapter.LiveAudienceAdapter
import com.dx.show.app.core.util.ConfirmDialogs
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.model.entities.LiveManagedViewerVO
import com.dx.show.app.data.model.entities.LiveViewerAction
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.live.BannedNoticeUtils
import com.dx.show.app.viewmodel.LiveAudienceViewModel
import com.dx.show.databinding.DialogLiveAudienceBinding
import com.dx.show.databinding.PopupLiveAudienceMenuBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.result.obsOnce
import app.toast.showToast
import app.resources.DimenIds as Dimens
import app.resources.StringIds as Strings
import app.resources.StyleRes as Styles

class LiveAudienceDialogFragment : BottomSheetDialogFragment() {
    private var binding: DialogLiveAudienceBinding? = null
    private var audienceAdapter: LiveAudienceAdapter? = null
    private var popupWindow: PopupWindow? = null
    private var confirmDialog: Dialog? = null
    /**
     * Last page loaded successfully. 0 means nothing is loaded yet, which makes loadViewers show
     * the full-screen progress and hide the state layout.
     */
    private var currentPage = 0
    /**
     * Set from the last response: current 2 of pages 3 gives true, and current 3 of pages 3 gives
     * false.
     */
    private var hasMorePages = false
    /**
     * Set when a request starts and cleared only in onLoadFinished, so overlapping page requests
     * are refused.
     */
    private var loading = false
    /**
     * Selects the retry hint and makes the state layout clickable as a retry button.
     */
    private var loadFailed = false
    /**
     * Chooses between the audience list and the blocked-viewer list. It is saved across recreation
     * but restored only for the anchor.
     */
    private var blockedViewers = false

    /**
     * Keeps rows in first-seen order. A user id that shows up again on a later page overwrites its
     * entry in place instead of adding a second row.
     */
    private val viewersById = LinkedHashMap<String, LiveManagedViewerVO>()
    private val viewModel: LiveAudienceViewModel by viewModels()
    /**
     * The arguments are read on each access, and a missing value becomes an empty string.
     */
    private val roomId: String
        get() = requireArguments().getString(ARG_ROOM_ID).orEmpty()
    private val anchorId: String
        get() = requireArguments().getString(ARG_ANCHOR_ID).orEmpty()
    /**
     * False when anchorId is blank or no login result is present, so every management path is
     * closed in those cases.
     */
    private val isCurrentUserAnchor: Boolean
        get() = anchorId.isNotBlank() && anchorId == AuthSessionManager.loginResult?.userId

    override fun getTheme(): Int = Styles.bottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogLiveAudienceBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Closes any open popup or confirm dialog and drops paging state with the view. blockedViewers
     * is kept, and onViewCreated recomputes it anyway.
     */
    override fun onDestroyView() {
        popupWindow?.dismiss()
        popupWindow = null
        confirmDialog?.dismiss()
        confirmDialog = null
        binding?.rvAudience?.adapter = null
        audienceAdapter = null
        binding = null
        viewersById.clear()
        currentPage = 0
        hasMorePages = false
        loading = false
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(ARG_BLOCKED, blockedViewers)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        (dialog as? BottomSheetDialog)?.apply {
            window?.apply {
                navigationBarColor = android.graphics.Color.TRANSPARENT
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) isNavigationBarContrastEnforced = false
                WindowCompat.getInsetsController(this, decorView).isAppearanceLightNavigationBars = true
            }
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.skipCollapsed = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding ?: return
        // A non-anchor, or an instance with no saved state, always starts on the audience list.
        blockedViewers = isCurrentUserAnchor && savedInstanceState?.getBoolean(ARG_BLOCKED) == true
        binding.rvAudience.layoutManager = LinearLayoutManager(requireContext())
        // No animation runs when submitList replaces rows after mute or removal.
        binding.rvAudience.itemAnimator = null
        setupAdapter()
        binding.ivClose.setDebouncedClickListener { dismiss() }
        binding.tvSwitchAudienceList.setDebouncedClickListener { switchAudienceList() }
        // The state layout acts as a retry button only after a failure.
        binding.layoutState.setDebouncedClickListener { if (loadFailed) loadViewers(refresh = true) }
        // Load-more stays off until a response reports more pages, and updateViewState turns it
        // back on.
        binding.refreshLayout.setLoadMoreEnabled(false)
        binding.refreshLayout.setContentScrollTarget(binding.rvAudience)
        binding.refreshLayout.setOnRefreshListener { loadViewers(refresh = true) }
        binding.refreshLayout.setOnLoadMoreListener { loadViewers(refresh = false) }
        val baseHeight = resources.getDimensionPixelSize(Dimens.liveAudienceSheetHeight)
        // The sheet grows by the navigation bar inset so its content stays above the bar.
        ViewCompat.setOnApplyWindowInsetsListener(view) { container, insets ->
            val navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // Example: a base height of 600 px with a 48 px bar gives a 648 px sheet with 48 px of
            // bottom padding.
            container.updatePadding(bottom = navigationBar.bottom)
            container.updateLayoutParams<ViewGroup.LayoutParams> {
                height = baseHeight + navigationBar.bottom
            }
            insets
        }
        // An inset request only reaches an attached view. Otherwise the request waits for the
        // attach, and the listener removes itself so it runs once.
        if (view.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(view)
        } else {
            view.addOnAttachStateChangeListener(object : android.view.View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: android.view.View) {
                    view.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }
                override fun onViewDetachedFromWindow(v: android.view.View) = Unit
            })
        }
        loadViewers(refresh = true)
    }

    private fun setupAdapter() {
        val binding = binding ?: return
        // This is also called on each list switch, so it refreshes the title and switch label and
        // installs a fresh adapter.
        binding.tvTitle.setText(if (blockedViewers) Strings.liveBlockedViewersTitle else Strings.liveAudienceTitle)
        binding.tvSwitchAudienceList.isVisible = isCurrentUserAnchor
        binding.tvSwitchAudienceList.setText(
            if (blockedViewers) Strings.liveShowAudience else Strings.liveShowBlockedViewers
        )
        // Each row's menu action is routed to showManagementMenu, which applies its own anchor
        // checks.
        val adapter = LiveAudienceAdapter(anchorId, isCurrentUserAnchor, ::showManagementMenu)
        audienceAdapter = adapter
        binding.rvAudience.adapter = adapter
    }

    /**
     * Shared by the success and error paths. loading is cleared before updateViewState so the
     * controls it gates become enabled again.
     */
    private fun onLoadFinished() {
        loading = false
        val binding = binding ?: return
        binding.progressLoading.isVisible = false
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore(hasMorePages)
        updateViewState()
    }

    /**
     * Refused while a request or a viewer action is pending, for a non-anchor in blocked mode, or
     * when paging past the last page. A refresh asks for page 1, while paging asks for currentPage
     * + 1, so after page 2 it asks for page 3.
     */
    private fun loadViewers(refresh: Boolean) {
        if (loading) return
        if (audienceAdapter?.processingUserId() != null) return
        if (blockedViewers && !isCurrentUserAnchor) return
        if (!refresh && !hasMorePages) return
        val binding = binding ?: return
        val page = if (refresh) 1 else currentPage + 1
        loading = true
        loadFailed = false
        // The full-screen progress is only shown while nothing has been loaded yet.
        binding.progressLoading.isVisible = currentPage == 0
        if (currentPage == 0) {
            binding.layoutState.isVisible = false
        }
        // The switch and both gestures stay disabled for the whole request, and onLoadFinished
        // re-enables them through updateViewState.
        binding.tvSwitchAudienceList.isEnabled = false
        binding.tvSwitchAudienceList.alpha = 0.4f
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setLoadMoreEnabled(false)
        // The blocked list is fetched without the room id, and the audience list is fetched per
        // room.
        val flow = if (blockedViewers) viewModel.fetchPage(page) else viewModel.fetchRoomPages(roomId, page)
        flow.obsOnce(viewLifecycleOwner) {
            onSuccess { result ->
                if (refresh) {
                    // The map is cleared only when a refresh succeeds, so a failed refresh leaves
                    // the old rows on screen.
                    viewersById.clear()
                }
                result.records.forEach { viewersById[it.userId] = it }
                currentPage = page
                hasMorePages = result.current < result.pages
                onLoadFinished()
            }
            onError { error ->
                loadFailed = true
                onLoadFinished()
                // Shows the server message after normalizing it, or the literal fallback text when
                // no message is given.
                BannedNoticeUtils.normalizeNotice(error.msg, "获取观众列表失败").showToast(ToastType.Confirmation)
            }
        }
    }

    /**
     * Refused for non-anchors, for the anchor's own row, during a load and while another action is
     * pending. Marking the viewer as processing blocks loads, switches and further menus until the
     * reply arrives.
     */
    private fun performAction(viewer: LiveManagedViewerVO, action: LiveViewerAction) {
        val adapter = audienceAdapter ?: return
        if (!isCurrentUserAnchor || viewer.userId == anchorId || loading || adapter.processingUserId() != null) return
        adapter.setProcessingUserId(viewer.userId)
        updateViewState()
        viewModel.sendViewerAction(roomId, viewer.userId, action).obsOnce(viewLifecycleOwner) {
            onSuccess {
                when (action) {
                    LiveViewerAction.MUTE, LiveViewerAction.UNMUTE -> {
                        // The muted flag is copied only if the viewer is still in the map.
                        viewersById[viewer.userId]?.let { current ->
                            viewersById[viewer.userId] = current.copy(muted = action == LiveViewerAction.MUTE)
                        }
                        getString(
                            if (action == LiveViewerAction.MUTE) Strings.liveMutedToast else Strings.liveUnmutedToast
                        ).showToast()
                    }
                    LiveViewerAction.BLOCK -> {
                        // The blocked viewer leaves the audience list, and the parent is sent the
                        // room and user ids under BLOCK_RESULT_KEY.
                        viewersById.remove(viewer.userId)
                        parentFragmentManager.setFragmentResult(
                            BLOCK_RESULT_KEY,
                            Bundle().apply {
                                putString(ARG_ROOM_ID, roomId)
                                putString(ARG_USER_ID, viewer.userId)
                            }
                        )
                        getString(Strings.liveBlockedToast).showToast()
                    }
                    LiveViewerAction.UNBLOCK -> {
                        // In the blocked list, an unblocked viewer is removed from view.
                        viewersById.remove(viewer.userId)
                        getString(Strings.liveUnblockedToast).showToast()
                    }
                }
                // The processing lock is released on both success and error, so management can
                // continue.
                adapter.setProcessingUserId(null)
                updateViewState()
            }
            onError { error ->
                adapter.setProcessingUserId(null)
                updateViewState()
                BannedNoticeUtils.normalizeNotice(error.msg, "观众管理操作失败").showToast(ToastType.Confirmation)
            }
        }
    }

    private fun updateViewState() {
        val binding = binding ?: return
        // The adapter receives a fresh list in the map's insertion order.
        audienceAdapter?.submitList(viewersById.values.toList())
        binding.rvAudience.isVisible = viewersById.isNotEmpty()
        // The empty or error hint appears only once no request is running and no rows exist.
        binding.layoutState.isVisible = viewersById.isEmpty() && !loading
        val hint = when {
            loadFailed -> Strings.loadFailedRetry
            blockedViewers -> Strings.liveNoBlockedViewers
            else -> Strings.liveNoAudience
        }
        binding.layoutState.setText(getString(hint))
        binding.layoutState.isEnabled = loadFailed
        // Any pending viewer action disables switching, refresh and load-more, just as loading
        // does.
        val editing = audienceAdapter?.processingUserId() != null
        binding.tvSwitchAudienceList.isEnabled = !editing && !loading
        binding.tvSwitchAudienceList.alpha = if (binding.tvSwitchAudienceList.isEnabled) 1f else 0.4f
        binding.refreshLayout.setRefreshEnabled(!editing && !loading)
        // Load-more also needs at least one row and a response that reported more pages.
        binding.refreshLayout.setLoadMoreEnabled(!editing && !loading && hasMorePages && viewersById.isNotEmpty())
    }

    private fun showManagementMenu(viewer: LiveManagedViewerVO, anchor: View) {
        if (!isCurrentUserAnchor || viewer.userId == anchorId || loading) return
        if (audienceAdapter?.processingUserId() != null) return
        // The menu labels come from the map entry rather than the row object passed in, so a mute
        // applied earlier is reflected.
        val current = viewersById[viewer.userId] ?: return
        popupWindow?.dismiss()
        val menuBinding = PopupLiveAudienceMenuBinding.inflate(layoutInflater)
        // For a blocked viewer only the unblock entry remains, and the mute entry and its divider
        // are hidden.
        menuBinding.firstLabel.isVisible = !current.blocked
        menuBinding.liveAudienceDivider.isVisible = !current.blocked
        menuBinding.firstLabel.setText(if (current.muted) Strings.liveUnmute else Strings.liveMute)
        menuBinding.secondLabel.setText(if (current.blocked) Strings.liveUnblock else Strings.block)
        // Measuring with UNSPECIFIED specs gives the menu's natural width, which becomes the popup
        // width.
        menuBinding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The popup is created as focusable, and together with outside touches and a background
        // drawable, a tap elsewhere dismisses it.
        val window = PopupWindow(
            menuBinding.root,
            menuBinding.root.measuredWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // The field is cleared on every dismissal, including the explicit ones in the click
        // handlers.
        window.setOnDismissListener { popupWindow = null }
        menuBinding.firstLabel.setDebouncedClickListener {
            window.dismiss()
            performAction(current, if (current.muted) LiveViewerAction.UNMUTE else LiveViewerAction.MUTE)
        }
        menuBinding.secondLabel.setDebouncedClickListener {
            window.dismiss()
            // Unblocking runs at once, while blocking first asks for confirmation in a dialog that
            // replaces any earlier one.
            if (current.blocked) {
                performAction(current, LiveViewerAction.UNBLOCK)
                return@setDebouncedClickListener
            }
            confirmDialog?.dismiss()
            confirmDialog = ConfirmDialogs.showConfirmDialog(
                requireActivity(),
                getString(Strings.liveBlockConfirmTitle),
                getString(Strings.cancel),
                getString(Strings.confirmBlock),
                { performAction(current, LiveViewerAction.BLOCK) }
            )
        }
        popupWindow = window
        window.showAsDropDown(anchor, 0, 0, Gravity.END)
    }

    /**
     * The list mode is flipped only when idle. Paging state is reset to page 0 and the adapter is
     * rebuilt, then the new list is loaded from page 1.
     */
    private fun switchAudienceList() {
        if (!isCurrentUserAnchor || loading) return
        if (audienceAdapter?.processingUserId() != null) return
        popupWindow?.dismiss()
        binding?.refreshLayout?.resetState()
        blockedViewers = !blockedViewers
        viewersById.clear()
        currentPage = 0
        hasMorePages = false
        loadFailed = false
        setupAdapter()
        loadViewers(refresh = true)
    }

    companion object {
        /**
         * The same tag names the fragment in the manager and is used to detect an instance that is
         * already shown.
         */
        private const val TAG = "LiveAudienceDialog"
        private const val ARG_ROOM_ID = "room_id"
        private const val ARG_ANCHOR_ID = "anchor_id"
        private const val ARG_USER_ID = "user_id"
        private const val ARG_BLOCKED = "blocked_viewers"
        /**
         * The result bundle carries the room id and the user id under the argument keys above.
         */
        private const val BLOCK_RESULT_KEY = "live_audience_block_result"

        // Shows the dialog unless the room id is blank, the state is saved or it is already shown.
        fun show(manager: FragmentManager, roomId: String, anchorId: String) {
            if (roomId.isBlank() || manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return
            val fragment = LiveAudienceDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_ROOM_ID, roomId)
                putString(ARG_ANCHOR_ID, anchorId)
            }
            fragment.show(manager, TAG)
        }
    }
}
