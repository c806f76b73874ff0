/*
 * Hosts the four main tabs in a ViewPager2 that only code can move, and draws the bottom bar from
 * navState. Tab clicks call onPagerChanged, which moves the pager and replaces navState; the
 * setter redraws only when the value differs. The page in front reports its scroll view through
 * updateScrollBinding, and inner pagers report swipes through setPagerScrolling. Together these
 * decide when the view model is told whether the glass is visible. The publish button opens a
 * bottom dialog whose live entry is revealed later by a collector. onDestroyView releases the
 * dialog, the bindings and the pager set.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.liquidglass.GlassEffects
import app.liquidglass.MainNavigationUiState
import app.logging.setDebouncedClickListener
import app.model.DraftKind as PublishDraftKind
import app.model.PendingPublicationDraft
import app.publication.draft.DraftNavGuard
import app.publication.draft.DraftRecovery
import com.dx.show.R
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.viewmodel.MainViewModel
import com.dx.show.databinding.DialogPublishActionBinding
import com.dx.show.databinding.FragmentMainBinding
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The home destination of the main graph: the four main tabs in a pager (home, short dramas,
 * messages, mine) and the bottom navigation with the publish button. Its state lives in the
 * activity's MainViewModel, so unread counts follow the session that MainActivity starts.
 */
class MainFragment : BaseFragment<MainViewModel, FragmentMainBinding>() {

    /** What the bottom navigation shows; every change is drawn at once. */
    var navState = MainNavigationUiState()
        set(value) {
            // An equal state returns early, so a copy with no changes costs no redraw.
            if (field == value) return
            field = value
            renderNavigation()
        }

    val isGlassVisible: Boolean
        get() = navState.glassVisible

    /**
     * Its loaded flag decides in renderNavigation whether the bar may be translucent.
     */
    val glassEffectLoader = GlassEffectLoader()
    val draftNavGuard = DraftNavGuard()
    var publishDialogBinding: DialogPublishActionBinding? = null
    /**
     * Read by resumePendingPublication, together with the account key below; nothing in this class
     * assigns them.
     */
    var pendingDrafts: List<PendingPublicationDraft> = emptyList()
    var pendingDraftsAccountKey = ""

    private var glassEffects = GlassEffects()
    private var publishDialog: Dialog? = null
    private var frontScrollBinding: MainNavigationScrollBinding? = null
    /**
     * Pagers currently being swiped inside a tab. While this set is not empty, updateScrollBinding
     * leaves the glass alone.
     */
    private val scrollingPagers = mutableSetOf<ViewPager2>()

    override fun createViewModel(): MainViewModel =
        ViewModelProvider(requireActivity())[MainViewModel::class.java]

    override fun initViews(savedInstanceState: Bundle?) {
        val tabIds = TAB_DESTINATIONS
        // Swiping is off, so only the bar changes tabs. An offscreen limit equal to the tab count
        // keeps all four pages alive.
        binding.mainPager.isUserInputEnabled = false
        binding.mainPager.offscreenPageLimit = tabIds.size
        binding.mainPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabIds.size
            override fun createFragment(position: Int): Fragment =
                MainTabPageFragment.newInstance(tabIds[position])
        }
        // Restores the tab held in navState without animation. navState lives on the fragment, so
        // this matters when only the view is rebuilt.
        binding.mainPager.setCurrentItem(navState.selectedTab, false)
        // Each tab passes the current glass visibility, so changing tabs alone leaves it as it
        // was.
        binding.tabHome.setDebouncedClickListener { onPagerChanged(0, isGlassVisible) }
        binding.tabVideo.setDebouncedClickListener { onPagerChanged(1, isGlassVisible) }
        binding.tabMessage.setDebouncedClickListener { onPagerChanged(2, isGlassVisible) }
        binding.tabMine.setDebouncedClickListener { onPagerChanged(3, isGlassVisible) }
        binding.tabPublish.setDebouncedClickListener { MainFragmentShowPublishDialogRef(this).invoke() }
        // Drawn here because the setter redraws only on a change, and a fresh view needs the
        // current state.
        renderNavigation()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                MainFragmentLaunchCollectors(this@MainFragment).invoke(this)
            }
        }
    }

    /**
     * Selects a main tab. Tabs keep their pages, so a return shows the page as it was left.
     */
    fun onPagerChanged(index: Int, glassVisible: Boolean) {
        // An index outside 0..3 is ignored before any state changes.
        if (index !in TAB_DESTINATIONS.indices) return
        // The pager moves only if the view exists, but navState is updated either way.
        bindingForCallback("onPagerChanged")?.mainPager?.setCurrentItem(index, false)
        navState = navState.copy(selectedTab = index, glassVisible = glassVisible)
    }

    /** Called by the scroll view of the page in front: it gets the bar's height as its inset. */
    fun updateScrollBinding(binding: MainNavigationScrollBinding) {
        frontScrollBinding = binding
        // The inset is 0 when the bar's view is gone, and also 0 until the bar has been laid out.
        binding.applyBottomInset(bindingForCallback("updateScrollBinding")?.mainBottomNavigation?.height ?: 0)
        // The glass follows the new front page only when no inner pager is in the middle of a
        // swipe.
        if (scrollingPagers.isEmpty()) viewModel.setGlassVisible(binding.isGlassVisible)
    }

    fun removeScrollBinding(binding: MainNavigationScrollBinding) {
        // Compared by reference, so a page that lost the front spot cannot clear the binding of
        // the page that replaced it.
        if (frontScrollBinding === binding) frontScrollBinding = null
    }

    /** While a pager inside a tab is swiped, its pages' scrolls do not change the glass. */
    fun setPagerScrolling(pager: ViewPager2, active: Boolean) {
        if (active) scrollingPagers += pager else scrollingPagers -= pager
    }

    /** Applies the glass settings of navState to the bar. */
    fun refreshGlassEffect() {
        val state = navState
        // Rebuilt from navState on each call, so the bar always uses the latest percentages.
        glassEffects = GlassEffects(
            blurStrengthPercent = state.glassBlurStrengthPercent,
            refractionStrengthPercent = state.glassRefractionStrengthPercent,
            transparencyPercent = state.glassTransparencyPercent,
            selectionBlurStrengthPercent = state.glassSelectionBlurStrengthPercent,
            selectionRefractionStrengthPercent = state.glassSelectionRefractionStrengthPercent,
        )
        renderNavigation()
    }

    fun showPublishDialog() {
        // A second tap while the dialog is showing does nothing.
        if (publishDialog?.isShowing == true) return
        val dialogBinding = DialogPublishActionBinding.inflate(LayoutInflater.from(requireContext()))
        // Declared before the dialog, so onDismiss can cancel the collector that is launched
        // further down.
        var visibilityJob: Job? = null
        // When no dialog is returned, nothing is stored and no listeners are set.
        val dialog = showBottomContentDialog(dialogBinding.root, onDismiss = {
            visibilityJob?.cancel()
            publishDialogBinding = null
            publishDialog = null
        }) ?: return
        publishDialog = dialog
        publishDialogBinding = dialogBinding
        dialogBinding.titleView.setText(R.string.publish_action_short_video)
        dialogBinding.publishView.setText(R.string.publish_action_social)
        dialogBinding.subtitleView.setText(R.string.publish_action_live)
        dialogBinding.cancelView.setText(R.string.cancel)
        dialogBinding.titleView.setDebouncedClickListener(action = MainFragmentShortVideoPublishClick(dialog, this))
        dialogBinding.publishView.setDebouncedClickListener(action = MainFragmentSocialPublishClick(dialog, this))
        // Read once, when the dialog opens; with no login it is the empty string, and the live
        // action gets that value.
        val userId = AuthSessionManager.loginResult?.userId.orEmpty()
        dialogBinding.subtitleView.setDebouncedClickListener {
            dialog.dismiss()
            MainFragmentOpenLiveAction(this, viewLifecycleOwner, userId).invoke()
        }
        dialogBinding.cancelView.setDebouncedClickListener(action = MainFragmentDismissClick(dialog))
        // Hidden until anchorFlow tells that this user may go live.
        dialogBinding.subtitleView.isVisible = false
        // Bound to the view lifecycle and cancelled on dismiss, so it stops at whichever comes
        // first.
        visibilityJob = viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                MainFragmentActionVisibilityFlowCollector(this@MainFragment).invoke(this)
            }
        }
    }

    /**
     * Opens the publication screen again with the unfinished draft of that kind.
     */
    fun resumePendingPublication(kind: PublishDraftKind) {
        // Does nothing when there is no pending draft of that kind.
        val draft = pendingDrafts.firstOrNull { it.kind == kind } ?: return
        // Short-video arguments are built by ShortVideoPublishFragment; social arguments are built
        // by DraftRecovery into a new Bundle. Both carry the account key.
        when (kind) {
            PublishDraftKind.SHORT_VIDEO -> navigateTo(
                R.id.shortVideoPublishFragment,
                ShortVideoPublishFragment.createArgumentsFromDraft(draft, pendingDraftsAccountKey)
            )
            PublishDraftKind.SOCIAL -> navigateTo(
                R.id.socialPublishFragment,
                DraftRecovery.putDraftIntoArgs(Bundle(), draft, pendingDraftsAccountKey)
            )
        }
    }

    private fun renderNavigation() {
        // Does nothing without a view; initViews draws again once a view exists.
        val binding = bindingForCallback("renderNavigation") ?: return
        val state = navState
        val selectedColor = ContextCompat.getColor(requireContext(), R.color.tab_text_selected)
        val normalColor = ContextCompat.getColor(requireContext(), R.color.tab_text_normal)
        // The order matches TAB_DESTINATIONS, so index i here is tab i in navState.selectedTab.
        listOf(binding.tabHome, binding.tabVideo, binding.tabMessage, binding.tabMine)
            .forEachIndexed { index, tab: TextView ->
                tab.isSelected = index == state.selectedTab
                tab.setTextColor(if (index == state.selectedTab) selectedColor else normalColor)
            }
        binding.tabVideo.setText(
            if (state.secondaryShowsShortDrama) R.string.main_tab_short_drama else R.string.video_title
        )
        binding.tabMessageBadge.isVisible = state.unreadCount > 0
        // Counts above 99 show the overflow string, e.g. 120, while 99 itself shows as "99". The
        // text is set even when the badge is hidden at 0.
        binding.tabMessageBadge.text =
            if (state.unreadCount > 99) getString(R.string.main_unread_overflow) else state.unreadCount.toString()
        // The glass lets the page show through the bar; without it the bar is opaque.
        binding.mainBottomNavigation.background?.mutate()?.alpha =
            if (state.glassEnabled && state.glassVisible && glassEffectLoader.loaded) {
                (glassEffects.opacity * 255).toInt().coerceIn(0, 255)
            } else {
                255
            }
    }

    override fun onDestroyView() {
        // The dialog's collector and bindings are tied to this view, so the dialog is closed along
        // with it.
        publishDialog?.dismiss()
        publishDialog = null
        publishDialogBinding = null
        frontScrollBinding = null
        scrollingPagers.clear()
        super.onDestroyView()
    }

    /** Prepares the glass of the bar once, the first time it becomes visible. */
    inner class GlassEffectLoader {
        var loaded = false
            private set

        /**
         * Only the first call does any work; later calls return at once.
         */
        fun ensureLoaded() {
            if (loaded) return
            // Set before refreshGlassEffect, so renderNavigation inside that call already sees the
            // bar as loaded.
            loaded = true
            refreshGlassEffect()
        }
    }

    companion object {
        /** Destinations of the main graph shown as tabs, in the order of the bar. */
        val TAB_DESTINATIONS = listOf(
            R.id.homeTabDestination,
            R.id.videoTabDestination,
            R.id.messageTabDestination,
            R.id.mineTabDestination,
        )
    }
}
