/*
 * Hosts a playback page and a list page as child fragments in one container and switches between
 * them, either at once or through an ItemTransitionAnimator. playbackEnabled holds the page the
 * container is heading for. switchPages routes to switchPagesImmediately, or to
 * showPlaybackPage/showListPage, which suppress the animator, show both pages through swapPages
 * and finish in runTransition. The list page is preloaded once per view: schedulePlaybackAttach
 * waits for a draw outside a scrolling pager, then applyRecommendListState attaches the list,
 * whose end listener sets listPreloadReady, the flag that gates leaving playback. refresh must run
 * on a live view before any switch, because it creates the animator.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import app.homefeed.HomeFeedItemSource
import app.homefeed.HomeFeedTransitionCallback
import app.homefeed.ItemTransitionAnimator
import app.homefeed.PlaybackControl
import app.homefeed.PlaybackPageHost
import app.model.ShortDramaItem
import app.resources.ResourceIds
import app.ui.common.FeedItemHandler
import app.ui.common.FeedVideoFilter
import app.homefeed.Refreshable
import app.ui.common.isInsideScrollingPager
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.HistoryViewModel
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentHomeRecommendContainerBinding

/**
 * 首页推荐列表与播放切换容器。
 */
abstract class BaseHomePlaybackContainerFragment<VM> : BaseFragment<VM, FragmentHomeRecommendContainerBinding>(),
    HomeFeedItemSource,
    PlaybackControl,
    Refreshable,
    PlaybackPageHost,
    FeedItemHandler where VM : BaseViewModel, VM : HistoryViewModel {

    /**
     * playbackEnabled 表示业务层最终想展示哪一页，
     * playbackFraction 只表达当前中间态有多少比例停留在播放页。
     */
    private var playbackEnabled: Boolean = true
    /**
     * Set once by onPlaybackInitialized or restored from saved state; together with viewPrepared
     * and being resumed, it allows the list preload to be scheduled.
     */
    private var playbackInitialized: Boolean = false
    /**
     * Set when applyRecommendListState commits the list page and cleared only by initViews, so
     * each view cycle attaches the list at most once.
     */
    private var listAttachPending: Boolean = false
    /**
     * Becomes true only in onRecommendListPreloadReady; while it is false,
     * setPlaybackEnabled(false) is ignored.
     */
    private var listPreloadReady: Boolean = false
    /**
     * Cleared by initViews and set by the first refresh on a live view; it gates refresh itself,
     * animated switching in setPlaybackEnabled and attach scheduling.
     */
    private var viewPrepared: Boolean = false
    /**
     * A non-null listener or runnable means an attach is already queued, so schedulePlaybackAttach
     * will not queue another; cancelPendingAttach clears both.
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    private var pendingRunnable: Runnable? = null
    /**
     * 1 means fully on the playback page and 0 fully on the list; updatePlaybackFraction clamps
     * every write to that range.
     */
    private var playbackFraction: Float = 1f

    /**
     * Subclasses may override this; it picks animated or immediate switching in setPlaybackEnabled
     * and sets the animator's prepareItemOverlay flag.
     */
    protected open val animateByDefault: Boolean = true

    /** 子类提供播放页 Fragment。 */
    protected abstract fun createPlaybackFragment(): Fragment

    /** 子类提供列表页 Fragment，并接入统一的过渡接口。 */
    protected abstract fun createListFragment(): HomeFeedTransitionCallback

    /**
     * Per-view flags are reset here, so the list preload runs again for every new view.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        viewPrepared = false
        listAttachPending = false
        listPreloadReady = false
        // Fragments still added from an earlier view or restored state are capped at CREATED, so
        // none resumes before switchPages picks the target page.
        val staleFragments = childFragmentManager.fragments.filter { it.isAdded }
        if (staleFragments.isNotEmpty()) {
            childFragmentManager.beginTransaction().apply {
                staleFragments.forEach { fragment ->
                    setMaxLifecycle(fragment, Lifecycle.State.CREATED)
                }
            }.commitNow()
        }
        // Child views may draw beyond their own bounds and into the container's padding.
        binding.root.clipChildren = false
        binding.root.clipToPadding = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over arguments, and arguments win over the default true. The
        // containsKey check stops a missing saved key from being read as false. Example: arguments
        // hold false on first creation, so the list is the target; after recreation with true
        // saved, playback wins.
        playbackEnabled = savedInstanceState?.takeIf { it.containsKey(EXTRA_PLAYBACK_ENABLED) }?.getBoolean(EXTRA_PLAYBACK_ENABLED)
            ?: arguments?.getBoolean(EXTRA_PLAYBACK_ENABLED, true)
            ?: true
        // The fraction starts at whichever end matches the target page.
        playbackFraction = if (playbackEnabled) 1f else 0f
        playbackInitialized = savedInstanceState?.getBoolean(EXTRA_PLAYBACK_INITIALIZED) ?: false
        listPreloadReady = savedInstanceState?.getBoolean(EXTRA_LIST_PRELOAD_READY) ?: false
    }

    /**
     * Does nothing before the view exists and runs only once per view. The lateinit animator is
     * created here, and switchPages and its helpers read it, so calling them earlier would throw.
     */
    override fun refresh() {
        if (viewPrepared || view == null) {
            return
        }
        viewPrepared = true
        pageTransitionAnimator = ItemTransitionAnimator(containerViewProvider = { view }, prepareItemOverlay = animateByDefault)
        // The first layout is never animated.
        switchPages(active = playbackEnabled, animate = false)
        // When the list is the target it is attached at once; on the playback side, the preload
        // waits for playbackInitialized and a drawn frame.
        if (!playbackEnabled) {
            applyRecommendListState()
        }
        if (playbackEnabled && playbackInitialized) {
            schedulePlaybackAttach()
        }
    }

    /**
     * Only the first call counts; it starts the deferred list preload.
     */
    override fun onPlaybackInitialized() {
        if (playbackInitialized) {
            return
        }
        playbackInitialized = true
        schedulePlaybackAttach()
    }

    /**
     * Retries scheduling, because schedulePlaybackAttach refuses while not resumed and onPause
     * cancels any queued attach.
     */
    override fun onResume() {
        super.onResume()
        if (viewPrepared && playbackInitialized) {
            schedulePlaybackAttach()
        }
    }

    override fun onPause() {
        cancelPendingAttach()
        // A suppressed animator means a transition is in flight; pages snap straight to the target
        // so the pause never leaves both pages half switched.
        if (::pageTransitionAnimator.isInitialized && pageTransitionAnimator.isSuppressed() && viewPrepared && view != null) {
            switchPages(active = playbackEnabled, animate = false)
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // These three flags are read back in onCreate.
        outState.putBoolean(EXTRA_PLAYBACK_ENABLED, playbackEnabled)
        outState.putBoolean(EXTRA_PLAYBACK_INITIALIZED, playbackInitialized)
        outState.putBoolean(EXTRA_LIST_PRELOAD_READY, listPreloadReady)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // Removes the queued pre-draw listener and runnable before the view goes away, then lets
        // the animator release both page views.
        cancelPendingAttach()
        if (::pageTransitionAnimator.isInitialized) {
            pageTransitionAnimator.releaseViews(getPlaybackView(), getListView())
        }
        super.onDestroyView()
    }

    override fun setOnPlaybackEndListener(listener: ((PlaybackControl) -> Unit)?) {
        playbackEndListener = listener
        // Registering a listener fires it immediately, so the caller learns the current state
        // without waiting for a switch.
        notifyTransitionFinished()
    }

    override fun setOnProgressListener(listener: ((PlaybackControl, Float) -> Unit)?) {
        fractionListener = listener
    }

    override fun isItemExcluded(itemId: String): Boolean {
        // 容器只负责转调给当前处于播放语义的子 Fragment。
        val normalizedItemId = itemId.trim().takeIf { it.isNotBlank() } ?: return false
        // getFragment returns the tagged playback fragment or a fresh, not yet added one from
        // createPlaybackFragment; either way, its listeners are set.
        val playbackFragment = getFragment(showPlayback = true) as? FeedItemHandler ?: return false
        if (!playbackFragment.isItemIdHighlighted(normalizedItemId)) {
            return false
        }
        // A highlighted id also moves the container back to the playback page.
        if (!playbackEnabled) {
            setPlaybackEnabled(true)
        }
        return true
    }

    override fun isContentItemShown(item: ShortDramaItem): Boolean {
        // False when no tagged playback fragment exists or it is not a FeedItemHandler.
        return getPlaybackFragment()?.isContentItemShown(item) == true
    }

    override fun setItemListener(listener: FeedVideoFilter?) {
        // Kept so attachFragmentListeners can hand it to fragments created later; it is applied
        // now only once this fragment is added.
        playbackListener = listener
        if (!isAdded) {
            return
        }
        getPlaybackFragment()?.let { fragment ->
            fragment.setItemListener(listener)
            fragment.setRefreshListener(this)
        }
    }

    override fun setRefreshListener(listener: app.ui.common.Refreshable?) {
        // Uses FeedItemHandler's own implementation through the qualified super call.
        super<FeedItemHandler>.setRefreshListener(listener)
    }

    override fun isItemIdHighlighted(itemId: String): Boolean {
        return super<FeedItemHandler>.isItemIdHighlighted(itemId)
    }

    /**
     * 退出播放页时如果列表还没预加载完成，不能立即切回列表。
     */
    fun setPlaybackEnabled(enabled: Boolean) {
        // The order of the checks matters. Leaving playback is refused before the equality check,
        // so while the list is not preloaded, a false request changes nothing and notifies no one.
        if (!enabled && !listPreloadReady) {
            return
        }
        if (playbackEnabled == enabled) {
            return
        }
        playbackEnabled = enabled
        // Without a prepared view, only the fraction moves; refresh later lays out the pages from
        // playbackEnabled.
        if (view != null && viewPrepared) {
            switchPages(active = enabled, animate = animateByDefault)
        } else {
            updatePlaybackFraction(if (enabled) 1f else 0f)
        }
        // Runs after every real change, whether the switch was animated or not.
        notifyTransitionFinished()
    }

    override fun getFeedKey(): String {
        // Empty string when no playback fragment is present.
        return getPlaybackFragment()?.getFeedKey().orEmpty()
    }

    override fun getProgress(): Float {
        return playbackFraction
    }

    override fun isLooping(): Boolean {
        // Returns true only when this call switched to playback; false if playback was already the
        // target.
        return if (!playbackEnabled) {
            setPlaybackEnabled(true)
            true
        } else {
            false
        }
    }

    override fun isPlaying(): Boolean {
        // Returns true only when this call switched to the list, which needs playback as the
        // target and a preloaded list.
        return if (playbackEnabled && listPreloadReady) {
            setPlaybackEnabled(false)
            true
        } else {
            false
        }
    }

    override fun isPaused(): Boolean {
        // These getters read the flags directly: isMuted mirrors playbackEnabled, isPrepared is
        // its inverse, and isPaused reports listPreloadReady.
        return listPreloadReady
    }

    override fun isMuted(): Boolean {
        return playbackEnabled
    }

    override fun isPrepared(): Boolean {
        return !playbackEnabled
    }

    private fun switchPages(active: Boolean, animate: Boolean) {
        if (animate) {
            if (active) {
                showPlaybackPage()
            } else {
                showListPage()
            }
            return
        }
        switchPagesImmediately(active)
    }

    /**
     * Clears transition state on both existing page views. It hides every other tagged page,
     * capped at STARTED if it has a view or CREATED if not, adds the target if needed, then shows
     * and resumes it and commits synchronously.
     */
    private fun switchPagesImmediately(active: Boolean) {
        val targetTag = getFragmentTag(active)
        // May be a newly created fragment, so it is added below only when not yet added.
        val targetFragment = getFragment(active)
        val oldPlaybackFragment = childFragmentManager.findFragmentByTag(PLAYBACK_FRAGMENT_TAG)
        val oldListFragment = childFragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG)
        pageTransitionAnimator.resetViews(oldPlaybackFragment?.view, oldListFragment?.view)
        val transaction = childFragmentManager.beginTransaction().apply {
            // 只保留目标页 resumed，其余页面隐藏并降级生命周期。
            setReorderingAllowed(true)
            listOf(oldPlaybackFragment, oldListFragment).filterNotNull().filterNot { it === targetFragment }
                .forEach { fragment ->
                    hide(fragment)
                    setMaxLifecycle(fragment, getLifecycleStateFor(fragment))
                }
            if (!targetFragment.isAdded) {
                add(ResourceIds.recommendContainer, targetFragment, targetTag)
            }
            show(targetFragment)
            setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
        }
        commitTransaction(transaction)
        // The target's view may only exist after commitNow, so it is reset after the commit.
        pageTransitionAnimator.resetView(targetFragment.view)
        // The immediate path always ends with the fraction exactly at 1 or 0.
        updatePlaybackFraction(if (active) 1f else 0f)
    }

    private fun showPlaybackPage() {
        // A second request during a running transition does not start another animation; it jumps
        // straight to the page.
        if (pageTransitionAnimator.isSuppressed()) {
            switchPagesImmediately(active = true)
            return
        }
        val playbackFragment = getFragment(showPlayback = true)
        val listFragment = getFragment(showPlayback = false)
        // Suppressing before swapPages makes any re-entrant switch take the immediate path.
        pageTransitionAnimator.suppress()
        // 播放页作为背景，列表页在前景执行退出动画。
        swapPages(playbackFragment, PLAYBACK_FRAGMENT_TAG, listFragment, LIST_FRAGMENT_TAG)
        val listView = listFragment.view
        // With no list view to animate, the transition ends at once: the list is hidden and the
        // animator unsuppressed.
        if (listView == null) {
            runTransition {
                hideFragment(listFragment)
            }
            return
        }
        // Progress values go straight into the fraction; on end, the list is hidden at STARTED and
        // its view reset.
        pageTransitionAnimator.animateOut(
            listView = listView,
            onProgress = ::updatePlaybackFraction,
            onEnd = {
                runTransition {
                    hideFragment(listFragment)
                    pageTransitionAnimator.resetView(listView)
                }
            },
        )
    }

    private fun showListPage() {
        if (pageTransitionAnimator.isSuppressed()) {
            switchPagesImmediately(active = false)
            return
        }
        val playbackFragment = getFragment(showPlayback = true)
        val listFragment = getFragment(showPlayback = false)
        // An existing list fragment that cannot supply a transition target falls back to the
        // immediate switch.
        if (listFragment !is HomeFeedTransitionCallback) {
            switchPagesImmediately(active = false)
            return
        }
        pageTransitionAnimator.suppress()
        // 列表页作为背景，播放页置于前景执行过渡。
        swapPages(listFragment, LIST_FRAGMENT_TAG, playbackFragment, PLAYBACK_FRAGMENT_TAG)
        val playbackView = playbackFragment.view
        if (playbackView == null) {
            runTransition {
                hideFragment(playbackFragment)
            }
            return
        }
        // The playback page's current feed key, or empty, tells the list which item the exit
        // animation should target.
        val currentItemId = (playbackFragment as? FeedItemHandler)?.getFeedKey().orEmpty()
        listFragment.requestTarget(currentItemId) { targetRect ->
            if (!isAdded || view == null || playbackEnabled) {
                pageTransitionAnimator.unsuppress()
                return@requestTarget
            }
            if (pageTransitionAnimator.isSuppressed()) {
                // Without a target rect there is no animation: the playback page is hidden and its
                // view reset at once.
                if (targetRect == null) {
                    runTransition {
                        hideFragment(playbackFragment)
                        pageTransitionAnimator.resetView(playbackView)
                    }
                    return@requestTarget
                }
                pageTransitionAnimator.animateIn(
                    playbackView = playbackView,
                    itemTransitionTarget = targetRect,
                    onProgress = { progress -> updatePlaybackFraction(1f - progress) },
                    onEnd = {
                        runTransition {
                            hideFragment(playbackFragment)
                            pageTransitionAnimator.resetView(playbackView)
                        }
                    },
                )
            } else {
                // Suppression was already lifted elsewhere, so no animation starts.
                pageTransitionAnimator.unsuppress()
            }
        }
    }

    private fun swapPages(
        backgroundFragment: Fragment,
        backgroundTag: String,
        foregroundFragment: Fragment,
        foregroundTag: String,
    ) {
        // 两页都挂到同一容器并显示，只有当前目标页保持 resumed。
        attachFragmentListeners(backgroundFragment)
        attachFragmentListeners(foregroundFragment)
        val transaction = childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            if (!backgroundFragment.isAdded) {
                add(ResourceIds.recommendContainer, backgroundFragment, backgroundTag)
            } else {
                show(backgroundFragment)
            }
            // Lifecycle follows the target rather than the front-to-back order: the tag matching
            // playbackEnabled gets RESUMED and the other STARTED.
            setMaxLifecycle(backgroundFragment, getLifecycleStateForTag(backgroundTag))

            if (!foregroundFragment.isAdded) {
                add(ResourceIds.recommendContainer, foregroundFragment, foregroundTag)
            } else {
                show(foregroundFragment)
            }
            setMaxLifecycle(foregroundFragment, getLifecycleStateForTag(foregroundTag))
        }
        commitTransaction(transaction)
        // 切换前重置两页视图的过渡状态。
        pageTransitionAnimator.resetView(backgroundFragment.view)
        pageTransitionAnimator.resetView(foregroundFragment.view)
        // The foreground page is raised so its animation draws above the background page.
        foregroundFragment.view?.bringToFront()
    }

    protected fun getPlaybackFragment(): FeedItemHandler? {
        return childFragmentManager.findFragmentByTag(PLAYBACK_FRAGMENT_TAG) as? FeedItemHandler
    }

    private fun getPlaybackView(): View? {
        return childFragmentManager.findFragmentByTag(PLAYBACK_FRAGMENT_TAG)?.view
    }

    private fun getListView(): View? {
        return childFragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG)?.view
    }

    /**
     * Returns the tagged fragment, or a fresh, not yet added one from the subclass factory, which
     * the caller must add. Listeners are set again on every call.
     */
    private fun getFragment(showPlayback: Boolean): Fragment {
        val tag = getFragmentTag(showPlayback)
        val fragment = childFragmentManager.findFragmentByTag(tag)
            ?: createFallbackFragment(showPlayback)
        attachFragmentListeners(fragment)
        return fragment
    }

    private fun createFallbackFragment(showPlayback: Boolean): Fragment {
        // The list result is cast to Fragment, so a HomeFeedTransitionCallback that is not a
        // Fragment throws ClassCastException here.
        return if (showPlayback) createPlaybackFragment() else createListFragment() as Fragment
    }

    private fun getFragmentTag(showPlayback: Boolean): String {
        return if (showPlayback) PLAYBACK_FRAGMENT_TAG else LIST_FRAGMENT_TAG
    }

    private fun attachFragmentListeners(fragment: Fragment) {
        if (fragment is FeedItemHandler) {
            fragment.setItemListener(playbackListener)
            fragment.setRefreshListener(this)
        }
        if (fragment is HomeFeedTransitionCallback) {
            // Any list page's end signal feeds onRecommendListPreloadReady, which ignores repeats.
            fragment.setEndListener {
                onRecommendListPreloadReady()
            }
        }
    }

    /**
     * 预加载推荐列表页，每个视图周期只执行一次。
     */
    private fun applyRecommendListState() {
        if (listPreloadReady || listAttachPending || view == null) {
            return
        }
        val listFragment = childFragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG) as? HomeFeedTransitionCallback
            ?: createListFragment()
        listFragment.setEndListener {
            onRecommendListPreloadReady()
        }
        // Set before the commit, so a re-entrant call during commitNow returns early.
        listAttachPending = true
        val listPage = listFragment as Fragment
        val transaction = childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            if (!listPage.isAdded) {
                add(ResourceIds.recommendContainer, listPage, LIST_FRAGMENT_TAG)
            }
            // 播放模式下列表页隐藏预加载，否则直接显示列表页。
            if (playbackEnabled) {
                hide(listPage)
                setMaxLifecycle(listPage, Lifecycle.State.STARTED)
            } else {
                show(listPage)
                setMaxLifecycle(listPage, Lifecycle.State.RESUMED)
            }
            val playbackFragment = childFragmentManager.findFragmentByTag(PLAYBACK_FRAGMENT_TAG)
            if (playbackFragment != null) {
                if (playbackEnabled) {
                    show(playbackFragment)
                    setMaxLifecycle(playbackFragment, Lifecycle.State.RESUMED)
                } else {
                    hide(playbackFragment)
                    setMaxLifecycle(playbackFragment, getLifecycleStateFor(playbackFragment))
                }
            }
        }
        commitTransaction(transaction)
        // Called only after the synchronous commit, so the list page is already attached.
        listFragment.clear()
    }

    /**
     * 等到下一次绘制之后再预加载推荐列表页；
     * isInsideScrollingPager 成立时继续等待。
     */
    private fun schedulePlaybackAttach() {
        // Any of these guards makes the call a no-op: no prepared view, list already ready or
        // pending, an attach already queued, or not resumed.
        if (!viewPrepared || listPreloadReady || listAttachPending || preDrawListener != null || pendingRunnable != null || !isResumed) {
            return
        }
        val anchorView = view ?: return
        val listener = object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (anchorView.isInsideScrollingPager()) {
                    // Returning true lets the frame draw; the listener stays registered and checks
                    // again on the next frame.
                    return true
                }
                // The listener fires once pager scrolling has stopped; the real work is posted to
                // run after this frame.
                anchorView.viewTreeObserver.removeOnPreDrawListener(this)
                preDrawListener = null
                val runnable = Runnable {
                    pendingRunnable = null
                    // State may change between posting and running, so the view identity, resumed
                    // state and viewPrepared are checked again.
                    if (view !== anchorView || !isResumed || !viewPrepared) {
                        return@Runnable
                    }
                    if (anchorView.isInsideScrollingPager()) {
                        // pendingRunnable is already null, so rescheduling passes the guards and
                        // waits for another frame.
                        schedulePlaybackAttach()
                        return@Runnable
                    }
                    applyRecommendListState()
                }
                pendingRunnable = runnable
                anchorView.post(runnable)
                return true
            }
        }
        preDrawListener = listener
        anchorView.viewTreeObserver.addOnPreDrawListener(listener)
        // Forces a draw so onPreDraw fires even when nothing else invalidates the view.
        anchorView.invalidate()
    }

    private fun cancelPendingAttach() {
        preDrawListener?.let { listener ->
            view?.viewTreeObserver?.removeOnPreDrawListener(listener)
        }
        preDrawListener = null
        pendingRunnable?.let { runnable ->
            view?.removeCallbacks(runnable)
        }
        pendingRunnable = null
    }

    private fun commitTransaction(transaction: FragmentTransaction) {
        // After state is saved, commitNow would throw IllegalStateException, so state loss is
        // accepted instead.
        if (childFragmentManager.isStateSaved) {
            transaction.commitNowAllowingStateLoss()
        } else {
            transaction.commitNow()
        }
    }

    private fun onRecommendListPreloadReady() {
        // One-shot per preload; the first signal marks the list ready and notifies the end
        // listener.
        if (listPreloadReady) {
            return
        }
        listPreloadReady = true
        notifyTransitionFinished()
    }

    private fun notifyTransitionFinished() {
        playbackEndListener?.invoke(this)
    }

    companion object {
        private const val EXTRA_PLAYBACK_ENABLED = "key_playback_enabled"
        private const val EXTRA_PLAYBACK_INITIALIZED = "key_playback_initialized"
        private const val EXTRA_LIST_PRELOAD_READY = "key_list_preload_ready"
        private const val LIST_FRAGMENT_TAG = "home_recommend_list"
        private const val PLAYBACK_FRAGMENT_TAG = "home_recommend_playback"
    }

    /**
     * viewModel satisfies this through the VM bound on HistoryViewModel.
     */
    override fun historyViewModel(): HistoryViewModel {
        return viewModel
    }

    /**
     * Listeners are stored so fragments attached later receive them and fraction changes can be
     * reported.
     */
    private var playbackListener: FeedVideoFilter? = null
    private var playbackEndListener: ((PlaybackControl) -> Unit)? = null
    private var fractionListener: ((PlaybackControl, Float) -> Unit)? = null
    private lateinit var pageTransitionAnimator: ItemTransitionAnimator
    private fun updatePlaybackFraction(value: Float) {
        // Clamps before storing, so 1.2 becomes 1 and -0.1 becomes 0; the listener is notified on
        // every call, even when the value is unchanged.
        playbackFraction = value.coerceIn(0f, 1f)
        fractionListener?.invoke(this, playbackFraction)
    }

    private fun getLifecycleStateFor(target: Fragment): Lifecycle.State {
        // Hidden pages keep STARTED only while they have a view; otherwise they stay at CREATED.
        return if (target.view != null) Lifecycle.State.STARTED else Lifecycle.State.CREATED
    }

    private fun getLifecycleStateForTag(tag: String): Lifecycle.State {
        // With playbackEnabled true, the playback tag gets RESUMED and the list tag STARTED; with
        // false, the reverse.
        return if (tag == getFragmentTag(playbackEnabled)) Lifecycle.State.RESUMED else Lifecycle.State.STARTED
    }

    private fun hideFragment(target: Fragment) {
        // Fragments never added are skipped, which covers fresh instances from getFragment.
        if (!target.isAdded) {
            return
        }
        val transaction = childFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            hide(target)
            setMaxLifecycle(target, Lifecycle.State.STARTED)
        }
        commitTransaction(transaction)
    }

    /**
     * Ends every animated switch. The cleanup block runs, suppression lifts, and the fraction
     * snaps to the current target, not to where the animation stopped.
     */
    private fun runTransition(block: () -> Unit) {
        block()
        pageTransitionAnimator.unsuppress()
        updatePlaybackFraction(if (playbackEnabled) 1f else 0f)
    }
}
