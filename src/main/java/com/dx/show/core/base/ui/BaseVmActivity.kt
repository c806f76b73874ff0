/*
 * Base activity for view-model screens: onCreate sets a base layout, obtains the view model,
 * starts collecting its UI-change flows, fills the title and content containers, builds a status
 * manager, and then calls the subclass hooks. Loading events open or close a dialog or show an
 * info page. Warning events show a warning page. Dismiss events hide the info page. Subclasses may
 * supply their own error, empty and loading behaviors, and any slot they leave null falls back to
 * the defaults. The flows are collected only from STARTED, which comes after onCreate has assigned
 * uiStatusManger.
 */
package com.dx.show.core.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import behavior.BarBehavior
import app.service.ServiceRegistry
import app.emptyui.EmptyUiHost
import app.error.LoadingEntity
import app.logging.createActivityViewModel
import app.resources.DialogViewIds
import app.resources.LayoutId
import status.NetworkConfigBuilder
import status.StatusViewBinder
import status.UiStatusManager
import app.ui.LoadingDialogHelper
import app.ui.setViewVisible
import com.dx.show.core.base.vm.BaseViewModel
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.launch

/**
 * 本类作用：用于vm版的activity基类
 */
abstract class BaseVmActivity<VM : BaseViewModel> : AppCompatActivity(),
    EmptyUiHost {
    /**
     * Backing value for isStatusBarDarkFont; subclasses change the font by overriding the open
     * property.
     */
    private var statusBarDarkFont = false
    private val immersiveEnabled = true

    /**
     * When false, the title bar is not added to the title container and is not given to
     * ImmersionBar as its title bar.
     */
    open val isImmersiveEnabled: Boolean
        get() = immersiveEnabled

    open val isStatusBarDarkFont: Boolean
        get() = statusBarDarkFont

    // 父标题栏
    @JvmField
    var titleBarView: View? = null

    // 子内容页面
    @JvmField
    var contentView: View? = null

    /**
     * Assigned in onCreate through an unchecked cast, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VM

    /** The same view model as [mViewModel], under the name the activities use. */
    val viewModel: VM get() = mViewModel
    /**
     * Set at the end of initContentView; every show and hide method and the dismiss collector
     * depend on it.
     */
    lateinit var uiStatusManger: UiStatusManager<*>

    /** ViewModel观察者 */
    fun observeViewModel(viewModel: BaseViewModel) {
        with(viewModel.uiChange) {
            lifecycleScope.launch {
                // The three collectors are cancelled whenever the activity drops below STARTED and
                // are relaunched when it returns to STARTED.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        loadingFlow.collect {
                            // Type 1 drives the modal dialog and type 2 the in-page info status. A
                            // type 2 event with isShow false does nothing here, because hiding
                            // arrives through dismissFlow. Other types are ignored.
                            when (it.loadingType) {
                                1 -> {
                                    if (it.isShow) openSettings(it) else handleSettingCancel(
                                        it
                                    )
                                }

                                2 -> {
                                    if (it.isShow) showInfoMessage(it.loadingMessage)
                                }
                            }
                        }
                    }
                    launch {
                        warningFlow.collect {
                            // Only type 2 warnings are displayed; all other types are dropped.
                            if (it.loadingType == 2) showWarningMessage(it.msg)
                        }
                    }
                    launch {
                        dismissFlow.collect {
                            val loading = getLoadingStatus()
                            // Only an info page is hidden: first the subclass's loading behavior
                            // class is checked, then the default info class. For example, an error
                            // page that is currently showing stays visible on dismiss.
                            if (loading != null && uiStatusManger.currentStatus() == loading::class.java) {
                                hideStatusPage()
                            } else if (uiStatusManger.currentStatus() == NetworkConfigBuilder.defaults().infoBehavior()::class.java) {
                                hideStatusPage()
                            }
                        }
                    }
                }
            }
        }
    }

    /** 动态加载loading */
    open fun openSettings(setting: LoadingEntity) {
        // Shows the dialog with the entity's message and passes on the entity's coroutine scope.
        LoadingDialogHelper.showMaterialDialog(
            this,
            setting.loadingMessage,
            setting.coroutineScope
        )
    }

    /** 动态隐藏加载loading */
    open fun handleSettingCancel(setting: LoadingEntity) {
        LoadingDialogHelper.dismissMaterialDialogForActivity(this)
    }

    /** 初始化UI */
    fun initContentView() {
        titleBarView = getTitleBarView()
        contentView = createContentView()

        // Index 0 places the title bar ahead of any existing children of the title container.
        if (titleBarView != null && isImmersiveEnabled) {
            findViewById<LinearLayout>(DialogViewIds.titleContainer)!!.addView(titleBarView, 0)
        }
        applyImmersionBar()
        // If createContentView returns null, getLayoutId is inflated without a parent, so the
        // root's layout_* attributes are not applied.
        findViewById<FrameLayout>(DialogViewIds.contentContainer)!!.addView(
            contentView ?: LayoutInflater.from(
                this
            ).inflate(getLayoutId(), null)
        )

        uiStatusManger = createStatusManager()
    }

    /** 显示错误UI */
    override fun showEmptyUi(message: String) {
        // The behavior's class is the key for both register and show. The binder is registered
        // again on each call so that it captures this message, and it hides the text view when the
        // message is empty.
        val statusClass =
            (getErrorStatus() ?: NetworkConfigBuilder.defaults().errorBehavior())::class.java
        uiStatusManger
            .register(
                statusClass,
                StatusViewBinder { _, rootView ->
                    rootView.findViewById<AppCompatTextView>(DialogViewIds.errorMessage)?.apply {
                        text = message
                        setViewVisible(this, message.isNotEmpty())
                    }
                })
        uiStatusManger.show(statusClass)
    }

    /** 显示警告UI */
    open fun showWarningMessage(message: String) {
        // The warning page uses getEmptyStatus if it is set, otherwise the default warning
        // behavior.
        val statusClass =
            (getEmptyStatus() ?: NetworkConfigBuilder.defaults().warningBehavior())::class.java
        uiStatusManger
            .register(
                statusClass,
                StatusViewBinder { _, rootView ->
                    rootView.findViewById<AppCompatTextView>(DialogViewIds.warningMessage)
                        ?.apply {
                            text = message
                            setViewVisible(this, message.isNotEmpty())
                        }
                })
        uiStatusManger.show(statusClass)
    }

    /** 显示提示UI */
    open fun showInfoMessage(message: String) {
        // The info page uses getLoadingStatus if it is set, otherwise the default info behavior,
        // which matches the check in the dismiss collector.
        val statusClass =
            (getLoadingStatus() ?: NetworkConfigBuilder.defaults().infoBehavior())::class.java
        uiStatusManger
            .register(
                statusClass,
                StatusViewBinder { _, rootView ->
                    rootView.findViewById<AppCompatTextView>(DialogViewIds.infoMessage)
                        ?.apply {
                            text = message
                            setViewVisible(this, message.isNotEmpty())
                        }
                })
        uiStatusManger.show(statusClass)
    }

    /** 隐藏UI */
    open fun hideStatusPage() {
        uiStatusManger
            .hide()
    }

    open fun getErrorStatus(): BarBehavior? = null
    open fun getEmptyStatus(): BarBehavior? = null
    open fun getLoadingStatus(): BarBehavior? = null
    /**
     * True as soon as any one hook returns a behavior, which makes createStatusManager build a
     * custom manager.
     */
    fun hasStatusPage(): Boolean =
        getErrorStatus() != null || getLoadingStatus() != null || getEmptyStatus() != null
    open fun createContentView(): View? = null
    /**
     * Nothing is applied when there is no title bar. The immersive flag only decides whether the
     * title bar is passed to ImmersionBar.
     */
    open fun applyImmersionBar() {
        titleBarView?.let {
            if (isImmersiveEnabled) {
                ImmersionBar
                    .with(this)
                    .titleBar(titleBarView)
                    .statusBarDarkFont(isStatusBarDarkFont)
                    .init()
            } else {
                ImmersionBar
                    .with(this)
                    .statusBarDarkFont(isStatusBarDarkFont)
                    .init()
            }
        }
    }
    override fun getTitleBarView(): View? = super.getTitleBarView()
    override fun getPlaceholderView(): View? = super.getPlaceholderView()
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base layout must contain the title, content and placeholder container ids that are
        // looked up later.
        setContentView(LayoutId.activityBase)
        val model = createActivityViewModel(this)
        observeViewModel(model)
        // Because of generic erasure, a model of the wrong type does not fail here; it fails only
        // where the subclass uses it as VM.
        mViewModel = model as VM
        // initPage and the later hooks run only after the content view and the status manager
        // exist.
        initContentView()
        initPage(savedInstanceState)
        onInitData()
        onPageReady()
    }
    fun createStatusManager(): UiStatusManager<*> {
        // By default, status pages are attached over the whole content container.
        val placeholderView = getPlaceholderView() ?: findViewById<View>(DialogViewIds.contentContainer)!!
        // Each slot takes the subclass's behavior or the default one. For example, supplying only
        // getErrorStatus still leaves default info and warning pages.
        return if (hasStatusPage()) {
            NetworkConfigBuilder.builder()
                .withError(getErrorStatus() ?: NetworkConfigBuilder.defaults().errorBehavior())
                .withInfo(getLoadingStatus() ?: NetworkConfigBuilder.defaults().infoBehavior())
                .withWarning(getEmptyStatus() ?: NetworkConfigBuilder.defaults().warningBehavior())
                .withRegistry(ServiceRegistry::class.java)
                .build()
                .attach(placeholderView, object : BarBehavior.StatusClickListener {
                    // A click on a status page is routed to onStatusRetry.
                    override fun onStatusClicked(view: View) = onStatusRetry()
                })
        } else {
            NetworkConfigBuilder.defaults()
                .attach(placeholderView, object : BarBehavior.StatusClickListener {
                    override fun onStatusClicked(view: View) = onStatusRetry()
                })
        }
    }
    /**
     * Runs after initPage, and before onPageReady.
     */
    open fun onInitData() {}
    open fun onStatusRetry() {}
    open fun onPageReady() {}
    abstract fun initPage(savedInstanceState: Bundle?)
    /**
     * Used only when createContentView returns null.
     */
    abstract fun getLayoutId(): Int
}
