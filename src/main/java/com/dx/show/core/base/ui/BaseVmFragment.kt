/*
 * Gives fragments a status layer for loading, empty and error views, and connects a view model's
 * event flows to a loading dialog and to that layer. onCreateView builds the layout and, when
 * getPlaceholderView returns null, wraps the whole layout in the status manager. onViewCreated
 * then creates and observes the view model, binds the placeholder view if there is one, and calls
 * the subclass hooks in a fixed order. uiStatusManager is shared by every show and dismiss method,
 * and it must be bound before any of them runs.
 */
package com.dx.show.core.base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.emptyui.EmptyUiHost
import app.error.LoadingEntity
import app.logging.createFragmentViewModel
import app.logging.log
import app.ui.dismissMaterialDialogForFragment
import app.ui.showMaterialDialogForFragment
import app.ui.setViewVisible
import behavior.BarBehavior
import app.service.ServiceRegistry
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.launch
import app.resources.DialogViewIds
import status.NetworkConfigBuilder
import status.StatusViewBinder
import status.UiStatusManager

abstract class BaseVmFragment<VM : BaseViewModel> : Fragment(), EmptyUiHost {

    protected lateinit var hostActivity: AppCompatActivity
    private var customView: View? = null
    /**
     * Reset in onCreateView, so onFirstResume runs once for each created view, not once for the
     * fragment instance.
     */
    private var firstResumePending = true
    /**
     * Assigned only in bindStatusView; reading it before a bind throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var uiStatusManager: UiStatusManager<*>
    lateinit var viewModel: VM

    protected abstract fun initViews(savedInstanceState: Bundle?)
    protected abstract fun getLayoutId(): Int
    /**
     * A non-null result is used as the view, and getLayoutId is then not inflated.
     */
    protected open fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View? = null
    /**
     * Binds only when a placeholder exists; without one, onCreateView has already bound the whole
     * layout.
     */
    private fun initStatusLayer(view: View, savedInstanceState: Bundle?) {
        getPlaceholderView()?.let { bindStatusView(it) }
    }
    /**
     * If any host getter is overridden, builds a new config and fills each null host from the
     * shared instance's defaults. For example, overriding only getErrorHost gives the custom error
     * host with the default loading and empty hosts. Otherwise the shared instance is used
     * directly. A click on any status view calls onRetry.
     */
    protected fun bindStatusView(view: View) {
        val builder = if (hasStatusOwners()) {
            val networkConfigBuilder = NetworkConfigBuilder.newBuilder()
                .withErrorHost(getErrorHost() ?: NetworkConfigBuilder.instance().defaultErrorBehavior())
                .withLoadingHost(getLoadingHost() ?: NetworkConfigBuilder.instance().defaultLoadingBehavior())
                .withEmptyHost(getEmptyHost() ?: NetworkConfigBuilder.instance().defaultEmptyBehavior())
            networkConfigBuilder.withServiceType(ServiceRegistry::class.java).build()
        } else {
            NetworkConfigBuilder.instance()
        }
        uiStatusManager = builder.bind(
            view,
            object : BarBehavior.StatusClickListener {
                override fun onStatusClick(view: View?) {
                    this@BaseVmFragment.onRetry()
                }
            },
        )
    }
    /**
     * The host getters are called again when states are shown or compared, so overrides should
     * return the same class on every call.
     */
    private fun hasStatusOwners(): Boolean =
        getErrorHost() != null || getLoadingHost() != null || getEmptyHost() != null
    protected open fun createViewModel(): VM = createFragmentViewModel()
    protected open fun getEmptyHost(): BarBehavior? = null
    protected open fun getErrorHost(): BarBehavior? = null
    protected open fun getLoadingHost(): BarBehavior? = null
    override fun getPlaceholderView(): View? = null


    @CallSuper
    protected open fun onViewReady() {}
    @CallSuper
    protected open fun onFirstResume() {}
    /**
     * repeatOnLifecycle restarts the collectors each time the view reaches STARTED and cancels
     * them when it falls below. Each flow gets its own child launch, so a collect that never ends
     * does not block the others.
     */
    private fun observeViewModel(viewModel: BaseViewModel) {
        val events = viewModel.events()
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    events.loadingFlow().collect { flow ->
                        // Type 1 drives the loading dialog, type 2 the loading status layer
                        when (flow.loadingType) {
                            1 -> {
                                if (flow.isShow) showSettingDialog(flow) else onSettingHidden(flow)
                            }
                            2 -> {
                                // Type 2 is only shown here; statusChangedFlow hides it.
                                if (flow.isShow) showLoading(flow.loadingMessage)
                            }
                        }
                    }
                }
                launch {
                    events.messageFlow().collect { error ->
                        when (error.loadingType) {
                            // Only type 2 messages reach the status layer; other types are
                            // ignored.
                            2 -> showEmpty(error.msg)
                        }
                    }
                }
                launch {
                    events.statusChangedFlow().collect {
                        val loadingHost = getLoadingHost()
                        // Dismisses only while a loading status is up, either the custom host's
                        // class or the default one. Empty and error states stay visible.
                        when {
                            loadingHost != null && uiStatusManager.currentType() == loadingHost.javaClass -> dismissStatus()
                            uiStatusManager.currentType() == NetworkConfigBuilder.instance().defaultLoadingBehavior().javaClass -> dismissStatus()
                        }
                    }
                }
            }
        }
    }
    @CallSuper
    protected open fun onSettingHidden(loadingEntity: LoadingEntity) {
        dismissMaterialDialogForFragment()
    }
    public override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host is not an AppCompatActivity.
        hostActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        firstResumePending = true
        javaClass.simpleName.log()
        // The layout is inflated with attachToRoot false, because the fragment manager attaches
        // the returned view itself.
        val view = createCustomView(inflater, container).also { customView = it } ?: inflater.inflate(getLayoutId(), container, false)
        // Without a placeholder view the whole layout is wrapped by the status manager
        if (getPlaceholderView() == null) {
            bindStatusView(view)
            // Detaches the status root in case binding attached it to the container. Android
            // refuses to add a view that already has a parent.
            container?.removeView(uiStatusManager.rootView())
            return uiStatusManager.rootView()
        }
        return view
    }
    override fun onResume() {
        super.onResume()
        // The flag makes sure the hook runs only on the first qualifying resume after the view is
        // created.
        if (lifecycle.currentState == Lifecycle.State.STARTED && firstResumePending) {
            onFirstResume()
            firstResumePending = false
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing starts before initStatusLayer, but the collectors run only once the view is
        // STARTED, and by then the placeholder is bound. After that, the hooks run in this order:
        // initViews, onViewModelBound, onViewReady.
        viewModel = createViewModel().also { observeViewModel(it) }
        initStatusLayer(view, savedInstanceState)
        initViews(savedInstanceState)
        onViewModelBound()
        onViewReady()
    }
    @CallSuper
    protected open fun onViewModelBound() {}
    /**
     * Registers a binder with the message under the empty host's class, then shows that class.
     */
    protected open fun showEmpty(msg: String) {
        val dismissType = getEmptyHost()?.javaClass ?: NetworkConfigBuilder.instance().defaultEmptyBehavior().javaClass
        uiStatusManager.register(dismissType, EmptyStatusBinder(msg))
        uiStatusManager.show(dismissType)
    }
    protected open fun dismissStatus() { uiStatusManager.dismiss() }
    /**
     * With the default empty message, the loading text view is hidden.
     */
    protected open fun showLoading(msg: String = "") {
        val dismissType = getLoadingHost()?.javaClass ?: NetworkConfigBuilder.instance().defaultLoadingBehavior().javaClass
        uiStatusManager.register(dismissType, LoadingStatusBinder(msg))
        uiStatusManager.show(dismissType)
    }
    /**
     * Despite its name, this shows the error state through the error host, not the empty host.
     */
    override fun showEmptyUi(msg: String) {
        val dismissType = getErrorHost()?.javaClass ?: NetworkConfigBuilder.instance().defaultErrorBehavior().javaClass
        uiStatusManager.register(dismissType, ErrorStatusBinder(msg))
        uiStatusManager.show(dismissType)
    }
    protected open fun showSettingDialog(loadingEntity: LoadingEntity) {
        showMaterialDialogForFragment(loadingEntity.loadingMessage)
    }
    /**
     * Called from the status click listener; by default it does nothing.
     */
    protected open fun onRetry() {}
    /**
     * If the layout has no view with this id, nothing happens; an empty message hides the text
     * view.
     */
    private class LoadingStatusBinder(private val message: String) : StatusViewBinder {
        override fun bindView(context: Context, view: View) {
            view.findViewById<AppCompatTextView?>(DialogViewIds.tvLoadingMessage)?.let {
                it.text = message
                it.setViewVisible(message.isNotEmpty())
            }
        }
    }
    /**
     * Same as the loading binder, but for the empty message view.
     */
    private class EmptyStatusBinder(private val message: String) : StatusViewBinder {
        override fun bindView(context: Context, view: View) {
            view.findViewById<AppCompatTextView?>(DialogViewIds.tvEmptyMessage)?.let {
                it.text = message
                it.setViewVisible(message.isNotEmpty())
            }
        }
    }
    /**
     * Same as the loading binder, but for the error message view.
     */
    private class ErrorStatusBinder(private val message: String) : StatusViewBinder {
        override fun bindView(context: Context, view: View) {
            view.findViewById<AppCompatTextView?>(DialogViewIds.tvErrorMessage)?.let {
                it.text = message
                it.setViewVisible(message.isNotEmpty())
            }
        }
    }
}
