/*
 * Base class for screens that adds an optional wrapper layout, lazy data loading, system-bar
 * styling, navigation helpers with login and teen-mode gates, loading placeholders, bottom and
 * teen-mode dialogs, and search-bar and inset helpers. A lazy screen arms a load through
 * postWhenReady from onResume. An entry animation, or any ancestor ViewPager2 that is still
 * scrolling, holds that load back until it ends, and then initWhenPagesReady runs initData exactly
 * once per view. The teen-mode check runs after each resume and can chain the intro dialog into
 * the password dialog. The companion flags stop two fragments from showing the same kind of dialog
 * at once. onDestroyView resets the load flags, callbacks, placeholders and dialogs so a recreated
 * view starts clean.
 */
package com.dx.show.app.core.base

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2

import ui.animation.SnapshotAnimator
import app.toast.setDialogContent as configureContentView
import app.toast.configureWindow
import app.toast.hideKeyboard
import app.toast.navigateBack
import app.toast.navigateForward
import app.toast.showToast
import insets.ImeInsets
import insets.ImeStateProvider
import insets.SettingDialogListener
import insets.WindowInsets as WindowInsetsState
import app.error.LoadingEntity
import app.resources.ResourceIds
import app.result.obsOnce
import app.result.requestAsFlow
import app.resources.StringIds as ResourceStrings
import app.ui.state.NavigationBarStyle
import app.ui.state.StatusBarIconStyle

import com.dx.show.app.core.ext.dismissFragmentLoading
import com.dx.show.app.core.ext.showFragmentLoading
import com.dx.show.app.core.teenmode.TeenModeManager
import com.dx.show.app.core.util.RbtUserIdValidator
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.core.base.ui.BaseVbFragment
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.DialogBottomConfirmActionBinding
import com.dx.show.databinding.DialogTeenModeBinding
import com.dx.show.databinding.DialogTeenModePasswordBinding
import com.dx.show.databinding.FragmentBaseBinding
import com.dx.show.ui.widgets.notifyRefreshLayouts
import com.dx.show.ui.widgets.wrapForTapBlock

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.LinkedHashMap

/**
 * Subclasses enable the optional behaviours by overriding the open getters, whose backing fields
 * below default to off, except the teen-mode auto check.
 */
abstract class BaseFragment<VM : BaseViewModel, VB : ViewBinding> : BaseVbFragment<VM, VB>() {

    private val screenName: String = ""

    private val title: String = ""

    private var usesViewBinding: Boolean = false
    private var lazyLoadEnabled: Boolean = false
    private var navStyle: NavigationBarStyle? = null
    private var applyInsets: Boolean = false
    private val autoShowTeenMode: Boolean = true
    /**
     * Set only in onCreateView when useViewBinding() is true, and cleared at the end of
     * onDestroyView.
     */
    private var binding2: FragmentBaseBinding? = null

    private var bottomDialog: Dialog? = null
    private var teenModeDialog: Dialog? = null
    private var passwordDialog: Dialog? = null
    /**
     * The pending teen-mode request started by handleNavigationWithTeenCheck; while it is active,
     * further taps do not start another request.
     */
    private var navigationJob: Job? = null
    /**
     * Records which placeholder is on screen, so hideSnapshotIfNeeded and restoreSnapshotState
     * know how to undo it.
     */
    private var snapshotState: SnapshotState = SnapshotState.IdleState
    /**
     * True only between showLoadingOverlay and the matching hide, so the overlay is dismissed at
     * most once.
     */
    private var snapshotPending: Boolean = false
    /**
     * One callback per ancestor pager, keyed by pager, so a pager that keeps scrolling is not
     * registered twice.
     */
    private val pageCallbacks: MutableMap<ViewPager2, ViewPager2.OnPageChangeCallback> = LinkedHashMap()

    /**
     * loadScheduled means a ready task is queued; dataInitialized means initData has already run
     * for the current view; animating means an entry animation owns the trigger.
     */
    private var loadScheduled: Boolean = false
    private var dataInitialized: Boolean = false
    private var animating: Boolean = false

    open fun getPageTag(): String = title

    open fun useViewBinding(): Boolean = usesViewBinding

    val baseBinding: FragmentBaseBinding
        get() = binding2!!

    override fun getPlaceholderView(): View? = if (useViewBinding()) baseBinding.container else null

    /**
     * In wrapper mode the subclass view is inflated with binding.container as parent, then added
     * to it by hand, so the wrapper root is what gets returned. In either mode the root passes
     * through wrapForTapBlock with the insets flag.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View? = if (useViewBinding()) {
            val binding = FragmentBaseBinding.inflate(inflater, container, false)
            binding2 = binding
            val fragmentRootView = super.onCreateView(inflater, binding.container, savedInstanceState)
            if (fragmentRootView != null) {
                binding.container.addView(fragmentRootView)
            }
            binding.root
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
        return root?.let { it.wrapForTapBlock(isApplyInsetsEnabled()) }
    }

    /**
     * Pending tasks and pager callbacks are removed first, so no deferred load can run against the
     * view being torn down.
     */
    override fun onDestroyView() {
        clearPageCallbacks()
        view?.removeCallbacks(showSnapshotTask)
        view?.removeCallbacks(hideSnapshotTask)
        restoreSnapshotState()
        loadScheduled = false
        dataInitialized = false
        animating = false
        snapshotState = SnapshotState.IdleState
        // Both activity bindings for this fragment are dropped, in the same pair of calls that
        // onPause and onHiddenChanged make.
        registerWithActivity()
        unregisterFromActivity()
        bottomDialog?.dismiss()
        bottomDialog = null
        val hadTeenDialog = teenModeDialog != null
        // The dismiss listener is detached before dismissing, so onClose or onCancel does not fire
        // during teardown. The shared flag is then cleared by hand, because that listener would
        // normally clear it.
        teenModeDialog?.setOnDismissListener(null)
        teenModeDialog?.dismiss()
        teenModeDialog = null
        if (hadTeenDialog) {
            teenModeDialogShowing = false
        }
        val hadPasswordDialog = passwordDialog != null
        passwordDialog?.setOnDismissListener(null)
        passwordDialog?.dismiss()
        passwordDialog = null
        if (hadPasswordDialog) {
            passwordDialogShowing = false
        }
        super.onDestroyView()
        // Cleared after super.onDestroyView, so baseBinding can still be read during the parent's
        // teardown.
        binding2 = null
    }

    /**
     * Takes over only for a lazy screen's first entering animation with a real resource. Any other
     * case returns the default animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (!isLazyLoadEnabled() || !enter || nextAnim == 0 || dataInitialized) {
            return super.onCreateAnimation(transit, enter, nextAnim)
        }
        animating = true
        val animation = AnimationUtils.loadAnimation(requireContext(), nextAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = Unit

            override fun onAnimationEnd(animation: Animation) {
                view?.removeCallbacks(hideSnapshotTask)
                // Ending the animation starts the deferred load. The fallback task is removed
                // first so the load is not triggered twice.
                view?.post(showSnapshotTask) ?: showSnapshotTask.run()
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })
        // Fallback in case the animation end callback never arrives
        view?.postDelayed(hideSnapshotTask, animation.computeDurationHint() + 48)
        return animation
    }

    override fun onResume() {
        super.onResume()
        // Order matters: the lazy load is armed first, then the bar styles are applied. The
        // teen-mode check is posted so it runs after the resumed view has been laid out.
        postWhenReady()
        applyStatusBarStyle(getStatusBarStyle().darkIcons)
        applyNavigationBarStyle()
        view?.post {
            checkTeenModeAndShow()
        }
    }

    override fun onPause() {
        view?.let { notifyRefreshLayouts(it) }
        clearPageCallbacks()
        view?.let { it.hideKeyboard() }
        view?.removeCallbacks(showSnapshotTask)
        view?.removeCallbacks(hideSnapshotTask)
        // A load that has not happened yet is disarmed, so the next onResume can schedule it
        // again. A completed load keeps its flags.
        if (!dataInitialized) {
            loadScheduled = false
            animating = false
        }
        registerWithActivity()
        unregisterFromActivity()
        super.onPause()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            view?.let { it.hideKeyboard() }
            registerWithActivity()
            unregisterFromActivity()
        } else {
            applyStatusBarStyle(getStatusBarStyle().darkIcons)
            applyNavigationBarStyle()
        }
    }

    /**
     * Both loading callbacks map onto the fragment-level loading view. The entity's scope is
     * handed over with the message.
     */
    override fun showSettingDialog(setting: LoadingEntity) {
        showFragmentLoading(setting.loadingMessage, setting.coroutineScope)
    }

    override fun onSettingHidden(setting: LoadingEntity) {
        dismissFragmentLoading()
    }

    open fun isLazyLoadEnabled(): Boolean = lazyLoadEnabled

    /** A fragment without lazy loading loads its data as soon as its view is ready. */
    override fun onViewReady() {
        super.onViewReady()
        if (!isLazyLoadEnabled()) {
            dataInitialized = true
            initData()
        }
    }

    open fun initData() = Unit

    /** A fragment that pads its own header for the system bars sets this. */
    open val handlesInsets: Boolean get() = applyInsets

    open fun isApplyInsetsEnabled(): Boolean = handlesInsets

    open fun getNavStyle(): NavigationBarStyle? = navStyle

    /**
     * Falls back to dark icons when the host is not a BaseActivity.
     */
    open fun isDarkStatusIcons(): Boolean {
        return (activity as? BaseActivity<*, *>)?.isStatusBarDarkFont ?: true
    }

    open fun getStatusBarStyle(): StatusBarIconStyle {
        return StatusBarIconStyle(isDarkStatusIcons())
    }

    fun getNavController(): NavController? {
        // Looks up the activity-level nav host by a fixed id. It returns null when that fragment
        // is absent or is not a NavHostFragment, and every caller then does nothing.
        val hostFragment = requireActivity().supportFragmentManager.findFragmentById(ResourceIds.navHostFragmentId)
        return (hostFragment as? NavHostFragment)?.navController
    }

    fun navigateUp(): Boolean {
        return findNavController().navigateUp()
    }

    /**
     * Navigates inside this fragment's own graph. The login gate runs first, then the teen-mode
     * gate. When a gate handles the destination, no direct navigation happens here.
     */
    fun navigateCurrentWithDefaultAnim(
        destinationId: Int,
        args: Bundle? = null
    ) {
        if (needsLoginForDestination(destinationId, args)) return
        if (handleNavigationWithTeenCheck(destinationId) {
                findNavController().navigateBack(destinationId, args)
            }) return
        findNavController().navigateBack(destinationId, args)
    }

    /**
     * The same gate order as navigateCurrentWithDefaultAnim, but on the activity-level controller
     * with the forward transition.
     */
    fun navigateMainWithBottomAnim(
        destinationId: Int,
        args: Bundle? = null
    ) {
        if (needsLoginForDestination(destinationId, args)) return
        if (handleNavigationWithTeenCheck(destinationId) {
                getNavController()?.let { it.navigateForward(destinationId, args) }
            }) return
        getNavController()?.let { it.navigateForward(destinationId, args) }
    }

    fun navigateMainWithDefaultAnim(
        destinationId: Int,
        args: Bundle? = null
    ) {
        if (needsLoginForDestination(destinationId, args)) return
        if (handleNavigationWithTeenCheck(destinationId) {
                getNavController()?.let { it.navigateBack(destinationId, args) }
            }) return
        getNavController()?.let { it.navigateBack(destinationId, args) }
    }

    /** Short forms the screens call: the main graph with the default animation. */
    fun navigateTo(destinationId: Int, args: Bundle? = null) = navigateMainWithDefaultAnim(destinationId, args)

    fun navigateToPage(destinationId: Int, args: Bundle? = null) = navigateMainWithDefaultAnim(destinationId, args)

    fun navigateMain(destinationId: Int, args: Bundle? = null) = navigateMainWithDefaultAnim(destinationId, args)

    fun navigate(destinationId: Int, args: Bundle? = null) = navigateMainWithDefaultAnim(destinationId, args)

    fun navigateFromDialog(destinationId: Int, args: Bundle? = null) = navigateMainWithDefaultAnim(destinationId, args)

    /** The enclosing graph with the default animation. */
    fun navigateCurrent(destinationId: Int, args: Bundle? = null) = navigateCurrentWithDefaultAnim(destinationId, args)

    /**
     * Returns false for any destination other than the teen-mode one, so the caller navigates at
     * once. For the teen-mode destination it always returns true and hands navigation to
     * onAllowed.
     */
    fun handleNavigationWithTeenCheck(
        destinationId: Int,
        onAllowed: () -> Unit
    ): Boolean {
        if (destinationId != ResourceIds.teenModeDestination) return false
        if (navigationJob?.isActive == true) return true
        // The starting destination is captured so that a late result does not navigate after the
        // user has already moved elsewhere.
        val fromId = findNavController().currentDestination?.id
        // The request result is computed from TeenModeManager.isEnabled(), and observed once on
        // the view lifecycle.
        val flow = requestAsFlow<Boolean>(viewModel) { onRequest { !TeenModeManager.isEnabled() } }
        navigationJob = obsOnce(flow, viewLifecycleOwner) {
            setOnSuccess {
                if (fromId == findNavController().currentDestination?.id) {
                    onAllowed()
                }
            }
            setOnError { }
        }
        return true
    }

    /**
     * Only the login destination is checked. The id comes from "arg_user_id", or from
     * "arg_nickname" when that is blank. A true result, meaning the validator did not reject the
     * id, makes the callers skip navigation.
     */
    fun needsLoginForDestination(destinationId: Int, args: Bundle?): Boolean {
        if (destinationId != ResourceIds.loginDestination) return false
        val userId = (args?.getString("arg_user_id").orEmpty().ifBlank { args?.getString("arg_nickname").orEmpty() })
        return !RbtUserIdValidator.isInvalidUserId(userId)
    }

    /**
     * Runs only for lazy screens that are neither already scheduled nor loaded and that have a
     * view.
     */
    fun postWhenReady() {
        if (!isLazyLoadEnabled()) return
        if (loadScheduled || dataInitialized) return
        val currentView = view ?: return
        loadScheduled = true
        val readyTask = Runnable {
            // The queued task is dropped if the view was recreated in the meantime. While
            // animating, it defers to the animation-end callback.
            if (view !== currentView) return@Runnable
            if (!animating) {
                initWhenPagesReady()
            }
        }
        // A view that is already measured gets a simple post. Otherwise the wait lasts one
        // pre-draw pass and the task is posted from there, so initWhenPagesReady never sees an
        // unmeasured view.
        if (currentView.isLaidOut && !currentView.isLayoutRequested && currentView.width > 0 && currentView.height > 0) {
            currentView.post(readyTask)
        } else {
            OneShotPreDrawListener.add(currentView, Runnable { currentView.post(readyTask) })
        }
    }

    /**
     * Re-checks every precondition because it runs from posted tasks.
     */
    private fun initWhenPagesReady() {
        if (!isLazyLoadEnabled()) return
        // A view that has gone or is no longer resumed releases the schedule, so the next onResume
        // can arm it again.
        if (view == null || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            loadScheduled = false
            return
        }
        if (dataInitialized) return
        // Ancestor pagers that are still scrolling postpone the load until they settle
        val pagers = generateSequence(view?.parent) { parent -> parent.parent }
            .filterIsInstance<ViewPager2>()
            .filter { it.scrollState != ViewPager2.SCROLL_STATE_IDLE }
            .toList()
        // With no moving ancestor pager, the load proceeds. Callbacks are cleared and the flags
        // are set before initData, so a re-entrant trigger returns early.
        if (pagers.isEmpty()) {
            clearPageCallbacks()
            dataInitialized = true
            loadScheduled = false
            // The overlay is shown only when no placeholder is already active, and only when
            // shouldAutoShowTeenMode() is true.
            if (snapshotState == SnapshotState.IdleState && shouldAutoShowTeenMode()) {
                showLoadingOverlay()
            }
            initData()
            return
        }
        // Otherwise each moving pager gets one callback. When the pager settles, the callback
        // posts a new attempt, which re-checks all pagers.
        for (pager in pagers) {
            if (!pageCallbacks.containsKey(pager)) {
                val callback = object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            view?.post(showSnapshotTask)
                        }
                    }
                }
                pageCallbacks[pager] = callback
                pager.registerOnPageChangeCallback(callback)
            }
        }
    }

    /**
     * Both tasks re-enter the same check. They are kept as separate instances so the animation-end
     * path and the fallback path can each be removed on their own.
     */
    private val showSnapshotTask = Runnable { initWhenPagesReady() }

    private val hideSnapshotTask = Runnable { initWhenPagesReady() }

    /**
     * Unregistration is posted to each pager, while the map is emptied at once, so a later attempt
     * can register again.
     */
    fun clearPageCallbacks() {
        pageCallbacks.forEach { (pager, callback) ->
            pager.post {
                pager.unregisterOnPageChangeCallback(callback)
            }
        }
        pageCallbacks.clear()
    }

    fun isInitialized(): Boolean = dataInitialized

    /**
     * Both methods ask a BaseActivity to unbind this fragment's bar insets. With any other host
     * they do nothing.
     */
    fun registerWithActivity() {
        (activity as? BaseActivity<*, *>)?.unbindStatusBarInset(this)
    }

    fun unregisterFromActivity() {
        (activity as? BaseActivity<*, *>)?.unbindNavigationBarInset(this)
    }

    open fun onTeenModeStateChanged(enabled: Boolean) = Unit

    open fun shouldAutoShowTeenMode(): Boolean = autoShowTeenMode

    /**
     * Skipped unless this fragment and all its parents are shown and resumed, so a hidden or
     * background fragment cannot change the bars. A BaseActivity receives the style through
     * bindInset, and any other activity is styled directly on its window.
     */
    fun applyStatusBarStyle(darkIcons: Boolean) {
        if (!isVisibleToUser()) return
        val activity = activity ?: return
        val style = StatusBarIconStyle(darkIcons)
        if (activity is BaseActivity<*, *>) {
            activity.bindInset(this, style)
        } else {
            val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            controller.isAppearanceLightStatusBars = style.darkIcons
        }
    }

    /**
     * A null style, the default from getNavStyle, leaves the navigation bar untouched.
     */
    fun applyNavigationBarStyle(style: NavigationBarStyle? = getNavStyle()) {
        if (!isVisibleToUser() || style == null) return
        val activity = activity ?: return
        if (activity is BaseActivity<*, *>) {
            activity.bindInset(this, style)
        } else {
            val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
            controller.isAppearanceLightNavigationBars = style.darkIcons
            activity.window.navigationBarColor = style.color
        }
    }

    /**
     * Walks up through parentFragment, so a resumed child inside a hidden or paused parent counts
     * as not visible.
     */
    fun isVisibleToUser(): Boolean {
        if (!isAdded || view == null) return false
        var parent: Fragment? = this
        while (parent != null) {
            if (parent.isHidden || !parent.isResumed) return false
            parent = parent.parentFragment
        }
        return true
    }

    /**
     * Hides the keyboard in two ways: through the insets controller and through
     * InputMethodManager. The window token falls back to the focused view when the target has
     * none.
     */
    fun hideIme(targetView: View? = view) {
        targetView?.clearFocus()
        val activity = activity ?: return
        val controller = WindowInsetsControllerCompat(activity.window, activity.window.decorView)
        controller.hide(WindowInsetsCompat.Type.ime())
        val imm = activity.getSystemService(InputMethodManager::class.java)
        val token = targetView?.windowToken ?: activity.currentFocus?.windowToken
        if (token != null && imm != null) {
            imm.hideSoftInputFromWindow(token, 0)
        }
    }

    fun applyNavigationBarPadding(
        navigationBarBottom: Int,
        paddingTarget: View?,
        basePaddingBottom: Int
    ) {
        paddingTarget?.updatePadding(bottom = basePaddingBottom + navigationBarBottom)
    }

    /**
     * A negative translation lifts offsetTarget above a keyboard of imeBottom pixels. The padding
     * is recomputed from the base value, so repeated calls do not add up.
     */
    fun applyImeLayout(
        imeBottom: Int,
        offsetTarget: View? = null,
        paddingTarget: View? = null,
        basePaddingBottom: Int = paddingTarget?.paddingBottom ?: 0
    ) {
        offsetTarget?.translationY = (-imeBottom).toFloat()
        if (paddingTarget != null) {
            val horizontalPadding = paddingTarget.paddingLeft to paddingTarget.paddingRight
            paddingTarget.setPadding(
                horizontalPadding.first,
                paddingTarget.paddingTop,
                horizontalPadding.second,
                basePaddingBottom + imeBottom
            )
        }
    }

    /**
     * Only positive fixed heights grow. For example, 56 + 48 gives 104, while WRAP_CONTENT or
     * MATCH_PARENT stays unchanged.
     */
    fun applyNavigationBarLayout(
        navigationBarBottom: Int,
        paddingTarget: View? = null,
        basePaddingBottom: Int = paddingTarget?.paddingBottom ?: 0,
        heightTarget: View? = null,
        baseHeight: Int = heightTarget?.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
    ) {
        applyNavigationBarPadding(navigationBarBottom, paddingTarget, basePaddingBottom)
        if (heightTarget != null) {
            heightTarget.layoutParams = heightTarget.layoutParams.apply {
                height = if (baseHeight > 0) baseHeight + navigationBarBottom else baseHeight
            }
        }
    }

    fun applyHeaderPadding(
        headerView: View,
        basePaddingTop: Int,
        statusBarTop: Int
    ) {
        headerView.updatePadding(top = basePaddingTop + statusBarTop)
    }

    /**
     * Any previous confirm dialog is dismissed first. Both buttons close the dialog, and only the
     * confirm button runs onConfirm, after the dismiss.
     */
    fun showConfirmDialog(
        title: CharSequence,
        confirmText: CharSequence,
        onConfirm: () -> Unit
    ) {
        val context = context ?: return
        bottomDialog?.dismiss()
        val dialogBinding = DialogBottomConfirmActionBinding.inflate(LayoutInflater.from(context))
        // The click handlers read dialogRef, which is set after the dialog is built, because the
        // dialog does not exist until showBottomContentDialog returns.
        var dialogRef: Dialog? = null
        dialogBinding.thirdText.text = title
        dialogBinding.secondText.text = confirmText
        dialogBinding.secondText.setOnClickListener {
            dialogRef?.dismiss()
            onConfirm()
        }
        dialogBinding.firstText.setOnClickListener {
            dialogRef?.dismiss()
        }
        val localDialog = showBottomContentDialog(
            contentView = dialogBinding.root,
            onDismiss = {
                if (bottomDialog === dialogRef) {
                    bottomDialog = null
                }
            }
        )
        if (localDialog != null) {
            dialogRef = localDialog
            bottomDialog = localDialog
        }
    }

    /**
     * Returns null without a context. FLAG_SECURE is added before show, while the window is
     * configured only after show.
     */
    fun showBottomContentDialog(
        contentView: View,
        cancelable: Boolean = true,
        canceledOnTouchOutside: Boolean = true,
        secureContent: Boolean = false,
        applyContentInsets: Boolean = true,
        onDismiss: (() -> Unit)? = null
    ): Dialog? {
        val context = context ?: return null
        val dialog = Dialog(context)
        dialog.configureContentView(contentView, applyContentInsets)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setOnDismissListener { onDismiss?.invoke() }
        if (secureContent) {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        dialog.show()
        dialog.window?.configureWindow()
        return dialog
    }

    /**
     * Shared by all instances, so only one teen-mode dialog and one password dialog can be open at
     * a time, across every fragment.
     */
    companion object {
        private var teenModeDialogShowing: Boolean = false
        private var passwordDialogShowing: Boolean = false
    }

    /**
     * Checks run in order: the fragment must be attached and resumed, a login result must exist,
     * and no verification screen may have been launched. An enabled mode without a password asks
     * for one. A first-time setup shows the intro dialog.
     */
    private fun checkTeenModeAndShow() {
        if (!isAdded || view == null || !isResumed) return
        if (AuthSessionManager.loginResult == null) return
        if (TeenModeManager.launchVerify(requireActivity(), false)) return
        if (TeenModeManager.isEnabled() && !TeenModeManager.hasPassword()) {
            showPasswordDialog(
                onConfirm = {
                    TeenModeManager.setPassword(it)
                    getString(ResourceStrings.teenPasswordSet).showToast()
                    onTeenModeStateChanged(true)
                },
                onCancel = {
                    TeenModeManager.clearPassword()
                    onTeenModeStateChanged(false)
                }
            )
            return
        }
        if (!TeenModeManager.isConfigured() && !TeenModeManager.isEnabled() && TeenModeManager.isSetupNeeded()) {
            showTeenModeDialog(
                onConfirm = {
                    showPasswordDialog(
                        onConfirm = {
                            TeenModeManager.setPassword(it)
                            onTeenModeStateChanged(true)
                        },
                        onCancel = {
                            TeenModeManager.clearPassword()
                            onTeenModeStateChanged(false)
                        }
                    )
                },
                onClose = {
                    TeenModeManager.clearPassword()
                    onTeenModeStateChanged(false)
                }
            )
        }
    }

    /**
     * Neither back nor an outside tap closes it. The handled flag ensures that exactly one of
     * onConfirm or onClose runs, and the dismiss listener treats any other dismissal as a close.
     */
    fun showTeenModeDialog(
        onConfirm: () -> Unit,
        onClose: () -> Unit
    ) {
        val context = context ?: return
        if (teenModeDialogShowing) return
        if (teenModeDialog?.isShowing == true) return
        teenModeDialogShowing = true
        val dialogBinding = DialogTeenModeBinding.inflate(LayoutInflater.from(context))
        var handled = false
        val dialog = Dialog(context)
        dialog.configureContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialogBinding.titleView.setOnClickListener {
            if (handled) return@setOnClickListener
            handled = true
            dialog.dismiss()
            onClose()
        }
        dialogBinding.contentView.setOnClickListener {
            if (handled) return@setOnClickListener
            handled = true
            dialog.dismiss()
            onConfirm()
        }
        dialog.setOnDismissListener {
            if (teenModeDialog === dialog) {
                teenModeDialog = null
            }
            teenModeDialogShowing = false
            if (!handled) {
                handled = true
                onClose()
            }
        }
        teenModeDialog = dialog
        dialog.show()
    }

    /**
     * Built like showTeenModeDialog. Confirm is guarded by validation, cancel runs onCancel, and
     * any other dismissal also counts as a cancel.
     */
    fun showPasswordDialog(
        onConfirm: (String) -> Unit,
        onCancel: () -> Unit
    ) {
        val context = context ?: return
        if (passwordDialogShowing) return
        if (passwordDialog?.isShowing == true) return
        passwordDialogShowing = true
        val dialogBinding = DialogTeenModePasswordBinding.inflate(LayoutInflater.from(context))
        var handled = false
        val dialog = Dialog(context)
        dialog.configureContentView(dialogBinding.root)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Both fields are trimmed before comparison, so " 1234 " matches "1234". Each failing
        // check shows a toast and leaves the dialog open. Only a passing pair reaches the handled
        // guard.
        fun validateAndConfirmPassword(
            dialogBinding: DialogTeenModePasswordBinding,
            dialog: Dialog,
            onConfirm: (String) -> Unit
        ) {
            val password = dialogBinding.etPassword.text?.toString().orEmpty().trim()
            val confirmPassword = dialogBinding.etConfirmPassword.text?.toString().orEmpty().trim()
            when {
                password.isBlank() -> {
                    getString(ResourceStrings.teenPasswordEmpty).showToast(ToastType.Confirmation)
                    return
                }
                confirmPassword.isBlank() -> {
                    getString(ResourceStrings.teenConfirmPasswordEmpty).showToast(ToastType.Confirmation)
                    return
                }
                password != confirmPassword -> {
                    getString(ResourceStrings.teenPasswordMismatch).showToast(ToastType.Confirmation)
                    return
                }
            }
            if (handled) return
            handled = true
            hideIme(dialogBinding.etConfirmPassword)
            dialog.dismiss()
            onConfirm(password)
        }

        dialogBinding.etPassword.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    updateConfirmEnabled(dialogBinding)
                }
            }
        )
        dialogBinding.etConfirmPassword.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    updateConfirmEnabled(dialogBinding)
                }
            }
        )
        // The keyboard's done action on the second field submits the same way as the confirm
        // button.
        dialogBinding.etConfirmPassword.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndConfirmPassword(dialogBinding, dialog) {
                    onConfirm(it)
                }
                true
            } else {
                false
            }
        })
        dialogBinding.tvCancel.setOnClickListener {
            if (handled) return@setOnClickListener
            handled = true
            hideIme(dialogBinding.etConfirmPassword)
            dialog.dismiss()
            onCancel()
        }
        dialogBinding.tvConfirm.setOnClickListener {
            validateAndConfirmPassword(dialogBinding, dialog) {
                onConfirm(it)
            }
        }
        dialog.setOnDismissListener {
            if (passwordDialog === dialog) {
                passwordDialog = null
            }
            passwordDialogShowing = false
            if (!handled) {
                handled = true
                onCancel()
            }
        }
        passwordDialog = dialog
        updateConfirmEnabled(dialogBinding)
        dialog.show()
    }

    /**
     * Changes only the button's opacity. The button stays clickable, and validation rejects
     * incomplete input.
     */
    private fun updateConfirmEnabled(dialogBinding: DialogTeenModePasswordBinding) {
        val passwordFilled = !dialogBinding.etPassword.text.isNullOrBlank()
        val confirmFilled = !dialogBinding.etConfirmPassword.text.isNullOrBlank()
        val shouldEnable = passwordFilled && confirmFilled
        dialogBinding.tvConfirm.alpha = if (shouldEnable) 1f else 0.45f
    }

    /**
     * Hides the real content and shows a skeleton layout in its place. hideSnapshotIfNeeded or
     * restoreSnapshotState reverses this.
     */
    fun showSnapshot(
        snapshotContainer: ViewGroup,
        @LayoutRes snapshotLayoutRes: Int,
        contentView: View
    ) {
        snapshotState = SnapshotState.Skeleton(
            snapshotContainer = snapshotContainer,
            contentView = contentView
        )
        contentView.visibility = View.GONE
        renderSnapshotLoading(snapshotContainer, snapshotLayoutRes, true)
    }

    fun showLoadingOverlay() {
        snapshotState = SnapshotState.LoadingState
        snapshotPending = true
        showSettingDialog(createLoadingSetting(isShow = true))
    }

    /**
     * Undoes whichever placeholder is active, and returns true in every state. The state itself is
     * not reset here.
     */
    fun hideSnapshotIfNeeded(): Boolean {
        return when (val state = snapshotState) {
            is SnapshotState.Skeleton -> {
                hideSnapshotLoading(state.snapshotContainer)
                state.contentView.visibility = View.VISIBLE
                true
            }
            SnapshotState.LoadingState -> {
                if (snapshotPending) {
                    onSettingHidden(createLoadingSetting(isShow = false))
                    snapshotPending = false
                }
                true
            }
            SnapshotState.IdleState -> true
        }
    }

    fun restoreSnapshotState() {
        when (val state = snapshotState) {
            is SnapshotState.Skeleton -> {
                hideSnapshotLoading(state.snapshotContainer)
                state.contentView.visibility = View.VISIBLE
            }
            SnapshotState.LoadingState -> {
                if (snapshotPending) {
                    onSettingHidden(createLoadingSetting(isShow = false))
                    snapshotPending = false
                }
            }
            SnapshotState.IdleState -> Unit
        }
    }

    /**
     * Tied to the view lifecycle scope, so it must be called only while a view exists.
     */
    fun createLoadingSetting(isShow: Boolean): LoadingEntity {
        return LoadingEntity(1, getPageTag(), isShow, viewLifecycleOwner.lifecycleScope)
    }

    fun renderSnapshotLoading(
        snapshotContainer: ViewGroup,
        @LayoutRes snapshotLayoutRes: Int,
        isLoading: Boolean,
        fadeDuration: Long = 0L
    ) {
        if (isLoading) {
            snapshotContainer.inflateSnapshotLayout(snapshotLayoutRes)
        }
        SnapshotAnimator.updateLoading(snapshotContainer, isLoading, fadeDuration)
    }

    /**
     * Inflates only into an empty container, so repeated loading calls reuse the existing
     * skeleton.
     */
    fun ViewGroup.inflateSnapshotLayout(@LayoutRes layoutRes: Int) {
        if (childCount > 0) return
        LayoutInflater.from(context).inflate(layoutRes, this, true)
    }

    fun hideSnapshotLoading(snapshotView: View, fadeDuration: Long = 0L) {
        SnapshotAnimator.fadeOut(snapshotView, fadeDuration)
    }

    fun hideSnapshotView(snapshotView: View) {
        SnapshotAnimator.resetSnapshot(snapshotView)
    }

    /**
     * The bar stays expanded while the field has focus or contains text. Every text change is
     * forwarded after the expansion state is updated.
     */
    fun bindSearchLayout(
        searchLayout: MotionLayout,
        inputView: EditText,
        onKeywordChanged: (String) -> Unit
    ) {
        searchLayout.setOnClickListener {
            expandSearchLayout(searchLayout)
            inputView.requestFocus()
        }
        inputView.setOnFocusChangeListener { _, hasFocus ->
            updateSearchExpanded(searchLayout, hasFocus || inputView.text?.isNotEmpty() == true)
        }
        inputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val keyword = s?.toString().orEmpty()
                updateSearchExpanded(
                    searchLayout,
                    keyword.isNotEmpty() || inputView.hasFocus()
                )
                onKeywordChanged(keyword)
            }
        })
    }

    fun updateSearchExpanded(searchLayout: MotionLayout, expanded: Boolean) {
        if (expanded) {
            expandSearchLayout(searchLayout)
        } else {
            collapseSearchLayout(searchLayout)
        }
    }

    /**
     * Both methods return early when the layout is already at the target state. Otherwise they
     * reset the transition before animating.
     */
    fun collapseSearchLayout(searchLayout: MotionLayout) {
        if (searchLayout.currentState == ResourceIds.searchStartState) return
        searchLayout.setTransition(ResourceIds.searchStartState, ResourceIds.searchEndState)
        searchLayout.transitionToStart()
    }

    fun expandSearchLayout(searchLayout: MotionLayout) {
        if (searchLayout.currentState == ResourceIds.searchEndState) return
        searchLayout.setTransition(ResourceIds.searchStartState, ResourceIds.searchEndState)
        searchLayout.transitionToEnd()
    }

    /**
     * Collects only while the view is at least STARTED. Collection restarts on each start and ends
     * with the view lifecycle. It does nothing when the activity does not provide the flow.
     */
    fun collectStateFlow(onChanged: (ImeInsets) -> Unit) {
        val listener = activity as? SettingDialogListener ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                listener.keyboardVisible.collect { onChanged(it) }
            }
        }
    }

    fun collectEventFlow(onChanged: (WindowInsetsState) -> Unit) {
        val switcher = activity as? ImeStateProvider ?: return
        // The provider is told about the view lifecycle owner before collection begins.
        switcher.attachOwner(viewLifecycleOwner)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                switcher.windowInsets.collect { onChanged(it) }
            }
        }
    }

    /**
     * Skeleton keeps references to the container and the content so both can be restored.
     * onDestroyView sets the state back to IdleState.
     */
    sealed class SnapshotState {
        object IdleState : SnapshotState()
        object LoadingState : SnapshotState()

        data class Skeleton(
            val snapshotContainer: ViewGroup,
            val contentView: View
        ) : SnapshotState()
    }
}
