/*
 * Base activity that draws edge to edge, styles the system bars and tracks keyboard (IME) and
 * system bar insets for its subclasses. In onCreate it installs an insets listener and an inset
 * animation callback on the binding root. These publish ImeInsets to imeStateFlow and bar sizes to
 * systemBarsFlow, and they set the root's bottom padding. Subclasses collect the flows through
 * observeImeState and observeSystemBarsState, then move or pad their own views with the apply*
 * helpers. Calling attachOwner or markSystemBarsRequested turns off the root's own bottom padding,
 * and each call asks for insets again so the listener reruns.
 */
package com.dx.show.app.core.base

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewbinding.ViewBinding
import app.logging.getColorRes
import com.dx.show.app.App
import com.dx.show.app.core.ext.dismissActivityLoading
import com.dx.show.app.core.ext.showActivityLoading
import com.dx.show.app.core.util.applyPreferredRefreshRate
import com.dx.show.core.base.ui.BaseVbActivity
import com.dx.show.core.base.vm.BaseViewModel
import com.gyf.immersionbar.ImmersionBar
import insets.ImeInsets
import insets.ImeStateProvider
import insets.SettingDialogListener
import insets.WindowInsets
import app.toast.TouchKeyboardHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.error.LoadingEntity
import app.resources.ColorIds
import app.ui.state.NavigationBarController
import app.ui.state.NavigationBarStyle
import app.ui.state.StatusBarController
import app.ui.state.StatusBarIconStyle
import app.publication.draft.RealNameVerifier

/**
 * The open flags (isFullScreen, isAppInitialized, isPaddingWithIme) are read during onCreate and
 * in the insets listener, so subclasses set behaviour by overriding them.
 */
abstract class BaseActivity<VM : BaseViewModel, VB : ViewBinding> : BaseVbActivity<VM, VB>(),
    SettingDialogListener, ImeStateProvider {
    val tag = ""

    private val realNameVerifier = RealNameVerifier(this)
    /**
     * Only this activity writes the IME and system bar flows: from the insets listener, the
     * animation callback's onProgress and onEnd.
     */
    private val _imeStateFlow = MutableStateFlow(ImeInsets())
    override val imeStateFlow: StateFlow<ImeInsets> = _imeStateFlow.asStateFlow()

    // IME animations currently running; while any runs, onProgress publishes the IME state
    private val runningImeAnimations = mutableSetOf<WindowInsetsAnimationCompat>()
    /**
     * Last settled IME state from applied insets; it is held back while an IME animation runs and
     * published when the last one ends.
     */
    private var currentImeState = ImeInsets()

    private val _systemBarsInset = MutableStateFlow(WindowInsets())
    override val systemBarsFlow: StateFlow<WindowInsets> = _systemBarsInset.asStateFlow()

    // Owners that handle the insets themselves; while any is attached the root gets no bottom padding
    private val attachedOwners = mutableSetOf<LifecycleOwner>()
    /**
     * Set by markSystemBarsRequested and never reset, so once any observer asks for bar insets the
     * root keeps zero bottom padding.
     */
    private var requestsSystemBarsInset = false

    /**
     * Both controllers are created lazily on first use; the default status style is built from
     * isStatusBarDarkFont.
     */
    private val statusBarController by lazy {
        StatusBarController(this) {
            StatusBarIconStyle(isStatusBarDarkFont)
        }
    }
    private val navigationBarController by lazy {
        NavigationBarController(this) { createDefaultImeStyle() }
    }

    override val isStatusBarDarkFont: Boolean = true

    protected open val isPaddingWithIme: Boolean = true

    /**
     * The bindInset overloads pass a style keyed by owner to the matching controller; the unbind
     * methods remove that owner again.
     */
    fun bindInset(
        owner: Any,
        style: NavigationBarStyle
    ) {
        navigationBarController.setStyle(owner, style)
    }

    fun bindInset(
        owner: Any,
        style: StatusBarIconStyle
    ) {
        statusBarController.setStyle(owner, style)
    }

    /**
     * Reapplies the navigation bar style first, then the status bar style.
     */
    fun reapplySystemBarStyles() {
        navigationBarController.reapplyLast()
        statusBarController.reapplyLast()
    }

    fun unbindNavigationBarInset(owner: Any) {
        navigationBarController.removeOwner(owner)
    }

    fun unbindStatusBarInset(owner: Any) {
        statusBarController.removeOwner(owner)
    }

    protected open val isFullScreen: Boolean = false

    protected open val isAppInitialized: Boolean = false

    override val emptyView: View?
        get() = null

    /**
     * Hides the keyboard in two ways: through the window insets controller, then through
     * InputMethodManager. The token comes from the given view, or from the focused view when none
     * is given; with no token only the first step runs.
     */
    protected fun hideKeyboard(view: View?) {
        view?.clearFocus()

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.ime())

        val imm = getSystemService(InputMethodManager::class.java)
        val windowToken = view?.windowToken ?: currentFocus?.windowToken

        if (windowToken != null && imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The display can change with the configuration, so the preferred refresh rate is applied
        // again.
        window.applyPreferredRefreshRate(binding.root.display)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Startup initialisation runs only when the subclass reports the app is not initialised
        // and the application is an App; otherwise it is skipped.
        if (!isAppInitialized) {
            val app = application as? App
            app?.startInitialization()
        }
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        val rootView = binding.root
        // The root has no display until it is attached, so the refresh rate is set later by a
        // listener that removes itself after the first attach.
        if (rootView.isAttachedToWindow) {
            window.applyPreferredRefreshRate(rootView.display)
        } else {
            rootView.addOnAttachStateChangeListener(DisplayAttachListener(rootView, this))
        }
        realNameVerifier.startVerificationCollection()
        setupImmersionBar()

        reapplySystemBarStyles()

        // Example: with an 48px navigation bar and a 300px keyboard, the IME state becomes
        // (visible, 300) and the bar bottom is 48. The root gets 48px bottom padding only if the
        // conditions below hold. The keyboard height is never added here. Returning CONSUMED stops
        // these insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val imeBottom =
                if (imeVisible) insets.getInsets(WindowInsetsCompat.Type.ime()).bottom else 0
            val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

            currentImeState = ImeInsets(imeVisible, imeBottom)
            // While an IME animation is in flight, onProgress owns the flow, so the settled state
            // is only stored here and onEnd publishes it.
            if (runningImeAnimations.isEmpty()) {
                _imeStateFlow.value = currentImeState
            }
            // The bottom value comes from the navigation bars alone, not from all system bars.
            _systemBarsInset.value = WindowInsets(
                sys.top,
                navInsets.bottom,
                sys.left,
                sys.right,
                true
            )

            // Padding is 0 whenever an attached owner or a systemBars observer handles the inset
            // itself, or when the subclass opts out.
            val bottomPadding = if (
                isPaddingWithIme && !requestsSystemBarsInset && attachedOwners.isEmpty()
            ) {
                _systemBarsInset.value.navigationBar
            } else {
                0
            }
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomPadding)
            WindowInsetsCompat.CONSUMED
        }
        // DISPATCH_MODE_CONTINUE_ON_SUBTREE lets child views also receive these animation
        // callbacks.
        ViewCompat.setWindowInsetsAnimationCallback(
            binding.root,
            object : WindowInsetsAnimationCompat.Callback(
                WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
            ) {
                override fun onPrepare(animation: WindowInsetsAnimationCompat) {
                    // Only animations whose type mask includes the IME are tracked.
                    if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) {
                        runningImeAnimations.add(animation)
                    }
                }

                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: List<WindowInsetsAnimationCompat>,
                ): WindowInsetsCompat {
                    // Publishes from the first IME animation in the running list. Visibility comes
                    // from height, so a mid-animation 120px gives (true, 120) and 0 gives hidden.
                    if (runningAnimations.isEmpty()) return insets
                    for (animation in runningAnimations) {
                        if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) {
                            val imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                            _imeStateFlow.value = ImeInsets(imeBottom > 0, imeBottom)
                            break
                        }
                    }
                    return insets
                }

                // When the last IME animation ends, the root's current insets are read again for
                // the settled state. If they are null, the value last stored by the insets
                // listener is published instead.
                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) {
                        runningImeAnimations.remove(animation)
                        if (runningImeAnimations.isEmpty()) {
                            ViewCompat.getRootWindowInsets(binding.root)?.let { insets ->
                                val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
                                currentImeState = ImeInsets(
                                    visible,
                                    if (visible) insets.getInsets(WindowInsetsCompat.Type.ime()).bottom else 0
                                )
                            }
                            _imeStateFlow.value = currentImeState
                        }
                    }
                }
            }
        )
        // Triggers the newly installed listener once so the flows and padding start from real
        // values.
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onPause() {
        val view = window.decorView
        // The keyboard is hidden before the activity pauses.
        TouchKeyboardHelper.hideKeyboard(view)
        super.onPause()
    }

    override fun attachOwner(owner: LifecycleOwner) {
        // A duplicate owner is rejected, so each owner gets one destroy observer. On destroy it is
        // removed and insets are requested again so the root padding can come back.
        if (!attachedOwners.add(owner)) return
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                attachedOwners.remove(owner)
                ViewCompat.requestApplyInsets(binding.root)
            }
        })
        ViewCompat.requestApplyInsets(binding.root)
    }

    override fun onResume() {
        super.onResume()
        window.applyPreferredRefreshRate(binding.root.display)
    }

    override fun openSettings(setting: LoadingEntity) {
        // Shows the activity loading indicator with the setting's message and coroutine scope;
        // handleSettingCancel dismisses it.
        showActivityLoading(
            setting.loadingMessage, setting.coroutineScope
        )
    }

    override fun handleSettingCancel(setting: LoadingEntity) {
        dismissActivityLoading()
    }

    /**
     * Lifts imeOffsetTarget by the keyboard height and adds that height to the bottom padding of
     * paddingTarget. The default base is read at call time from the current padding, so base 16
     * and height 300 give 316.
     */
    protected fun applyImeLayout(
        imeHeight: Int,
        imeOffsetTarget: View? = null,
        paddingTarget: View? = null,
        basePaddingBottom: Int = paddingTarget?.paddingBottom ?: 0,
    ) {
        imeOffsetTarget?.translationY = -imeHeight.toFloat()
        paddingTarget?.setPadding(
            paddingTarget.paddingLeft,
            paddingTarget.paddingTop,
            paddingTarget.paddingRight,
            basePaddingBottom + imeHeight,
        )
    }

    /**
     * The extra space grows only when its base is positive: base 24 with nav 48 gives height 72,
     * while base 0 stays 0.
     */
    protected fun applyNavigationLayout(
        navHeight: Int,
        paddingTarget: View?,
        basePaddingBottom: Int,
        extraSpaceTarget: View?,
        baseExtraSpace: Int,
    ) {
        applyNavigationPadding(navHeight, paddingTarget, basePaddingBottom)
        val target = extraSpaceTarget ?: return
        val layoutParams: ViewGroup.LayoutParams = target.layoutParams
        val base = baseExtraSpace
        layoutParams.height = if (base > 0) base + navHeight else base
        target.layoutParams = layoutParams
    }

    protected fun applyNavigationPadding(
        navHeight: Int,
        paddingTarget: View?,
        basePaddingBottom: Int,
    ) {
        paddingTarget?.setPadding(
            paddingTarget.paddingLeft,
            paddingTarget.paddingTop,
            paddingTarget.paddingRight,
            basePaddingBottom + navHeight,
        )
    }

    /**
     * Collection runs only while the activity is at least STARTED and restarts from the current
     * value each time it starts again.
     */
    protected fun observeImeState(
        handler: (ImeInsets) -> Unit,
    ) {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                imeStateFlow.collect { handler(it) }
            }
        }
    }

    /**
     * Marks the bar insets as requested first, which removes the root padding, so the handler must
     * apply the bar space itself.
     */
    protected fun observeSystemBarsState(
        handler: (WindowInsets) -> Unit,
    ) {
        markSystemBarsRequested()
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                systemBarsFlow.collect { handler(it) }
            }
        }
    }

    /**
     * In full screen the colour is 0; otherwise the theme's navigation bar background colour
     * resource is used.
     */
    private fun createDefaultImeStyle(): NavigationBarStyle =
        NavigationBarStyle(
            if (isFullScreen) 0 else getColorRes(ColorIds.navigationBarBackground),
            true,
            false,
        )

    private fun setupImmersionBar() {
        // ImmersionBar is skipped on API 36 and above; there the bars rely on edge-to-edge and the
        // style controllers.
        if (Build.VERSION.SDK_INT >= 36 /* BAKLAVA */) {
            return
        }
        val bar = ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(isStatusBarDarkFont, 0.2f)
            .navigationBarDarkIcon(true)
        if (isFullScreen) {
            bar.transparentNavigationBar().fullScreen(true)
        } else {
            bar.navigationBarColor(ColorIds.navigationBarBackground)
        }
        bar.init()
    }

    /**
     * Insets are requested again so the listener drops the root padding right away.
     */
    protected fun markSystemBarsRequested() {
        requestsSystemBarsInset = true
        ViewCompat.requestApplyInsets(binding.root)
    }

    /**
     * One-shot attach listener: it applies the refresh rate once the root has a display, then
     * unregisters itself.
     */
    private class DisplayAttachListener(
        private val root: View,
        private val activity: BaseActivity<*, *>,
    ) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            root.removeOnAttachStateChangeListener(this)
            activity.window.applyPreferredRefreshRate(v.display)
        }

        override fun onViewDetachedFromWindow(v: View) {
            // No-op
        }
    }
}
