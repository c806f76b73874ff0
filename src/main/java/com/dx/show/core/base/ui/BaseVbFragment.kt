/*
 * Gives a view-model fragment a ViewBinding whose lifetime matches its view: createCustomView
 * creates it and onDestroyView clears it. Access through binding or requireBinding throws outside
 * that window and reports the failure once per view. Async callbacks should use bindingForCallback
 * instead, which returns null when the view is gone or replaced. Each skipped operation and reason
 * is logged once per view. describeState adds generation, lifecycle and timing details to both
 * reports.
 */
package com.dx.show.core.base.ui

import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.viewbinding.ViewBinding
import app.emptyui.EmptyUiHost
import app.logging.CrashLogger
import app.logging.inflateFragmentBinding
import com.dx.show.core.base.vm.BaseViewModel

abstract class BaseVbFragment<VM : BaseViewModel, VB : ViewBinding> : BaseVmFragment<VM>(),
    EmptyUiHost {

    override fun getLayoutId(): Int = 0

    /**
     * Non-null only between createCustomView and onDestroyView.
     */
    private var mBind: VB? = null

    /** This view's binding; throws outside onCreateView..onDestroyView. */
    val binding: VB get() = requireBinding()
    /**
     * Counts views created; 0 lets describeState report "not_created" instead of "destroyed".
     */
    private var viewGeneration = 0
    private var loggedMissingBinding = false
    /**
     * Keys of the form "operation:reason"; cleared for each new view so skips are logged again.
     */
    private val loggedSkippedCallbacks = mutableSetOf<String>()
    /**
     * -1 means no view has been created yet; describeState then reports -1 for the elapsed time.
     */
    private var createdAtElapsed = -1L
    private var destroyedAtElapsed = -1L

    override fun createCustomView(inflater: LayoutInflater, container: ViewGroup?): View? {
        loggedSkippedCallbacks.clear()
        mBind = createBinding(inflater, container)
        viewGeneration += 1
        createdAtElapsed = SystemClock.elapsedRealtime()
        // Re-arms the one-time missing-binding report for this new view.
        loggedMissingBinding = false
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so later access fails through requireBinding rather than touching a
        // dead view.
        mBind = null
        destroyedAtElapsed = SystemClock.elapsedRealtime()
    }

    private fun describeState(): String {
        val nowElapsed = SystemClock.elapsedRealtime()
        val fragment = javaClass.name
        val instance = Integer.toHexString(System.identityHashCode(this))
        val phase = when {
            mBind != null -> "active"
            viewGeneration == 0 -> "not_created"
            else -> "destroyed"
        }
        val fragmentState = lifecycle.currentState
        val viewState = viewLifecycleOwnerLiveData.value?.lifecycle?.currentState ?: "absent"
        val added = isAdded
        val removing = isRemoving
        val detached = isDetached
        val createdAt = createdAtElapsed
        // For example, created at 1000 ms and now at 1500 ms gives 500.
        val sinceCreate = if (createdAt < 0) -1L else nowElapsed - createdAt
        val destroyedAt = destroyedAtElapsed
        val sinceDestroy = if (destroyedAt < 0) -1L else nowElapsed - destroyedAt
        val mainThread = Looper.myLooper() == Looper.getMainLooper()

        return "screen: $fragment, instance: $instance, generation: $viewGeneration, phase: $phase, " +
            "fragmentState: $fragmentState, viewState: $viewState, added: $added, removing: $removing, " +
            "detached: $detached, sinceCreateMs: $sinceCreate, sinceDestroyMs: $sinceDestroy, " +
            "mainThread: $mainThread"
    }

    /**
     * 视图安全入口：如果无法确定回调属于当前视图，直接跳过更新并返回 null。
     */
    protected fun bindingForCallback(operation: String, expected: VB? = null): VB? {
        val current = mBind
        val lifecycleState = viewLifecycleOwnerLiveData.value?.lifecycle?.currentState
        val reason = when {
            current == null -> "binding_missing"
            // Identity check: a callback holding the binding of an earlier view no longer matches
            // after recreation.
            expected != null && current !== expected -> "view_replaced"
            lifecycleState == null || lifecycleState == Lifecycle.State.DESTROYED -> "view_destroyed"
            else -> null
        }

        if (reason != null) {
            val key = "$operation:$reason"
            // add returns false for a key already seen, so repeats are not logged.
            if (loggedSkippedCallbacks.add(key)) {
                CrashLogger.warn("ViewCallback", "op: $operation, skipped: $reason, ${describeState()}")
            }
            return null
        }

        return current
    }

    open fun createBinding(inflater: LayoutInflater, container: ViewGroup?): VB {
        return inflateFragmentBinding(this, inflater, container, false)
    }

    protected fun requireBinding(): VB {
        return mBind ?: throw createMissingBindingException()
    }

    private fun createMissingBindingException(): IllegalArgumentException {
        val ex = IllegalArgumentException("Fragment 视图未创建或已销毁，无法访问 mBind；${describeState()}")
        // The first frame outside this class and not the mBind accessor is passed as the calling
        // screen.
        val screen = ex.stackTrace.firstOrNull {
            it.className != BaseVbFragment::class.java.name &&
                it.methodName != "access\$getMBind"
        }
        if (!loggedMissingBinding) {
            loggedMissingBinding = true
            CrashLogger.reportException("ViewBinding", ex, screen)
        }
        return ex
    }
}
