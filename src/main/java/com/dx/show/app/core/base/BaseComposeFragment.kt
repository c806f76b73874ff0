/*
 * Builds a fragment whose root view is a ComposeView wrapped in an ad hoc ViewBinding.
 * createBinding creates and configures that view and keeps a reference to it. initViews then reads
 * that reference, sets the themed content, pads the view from the inset events it collects, and
 * finally calls the onComposeViewReady hook. initViews depends on createBinding having run first.
 * onDestroyView clears the reference so it only lives as long as the fragment's view.
 */
package com.dx.show.app.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.viewbinding.ViewBinding
import app.resources.AppResources
import com.dx.show.core.base.vm.BaseViewModel
import theme.ProjectTheme

/**
 * Compose Fragment 基类，统一承载 ComposeView 生命周期与根内边距。
 */
abstract class BaseComposeFragment<VM : BaseViewModel> : BaseFragment<VM, ViewBinding>() {
    /** Compose 渲染目标视图，仅在 Fragment View 生命周期内有效。 */
    private var composeView: ComposeView? = null

    /** Compose Fragment 背景资源。 */
    @get:ColorRes
    protected open val backgroundRes: Int = AppResources.ColorIds.defaultBackground

    /** 是否应用系统内边距到 ComposeView，全屏纯 Compose 页面可覆写为 false。 */
    protected open val applyInsets: Boolean = true

    /** Compose 根布局 id，必须为稳定的资源 id。 */
    @get:IdRes
    protected abstract val composeViewId: Int

    /**
     * 将业务页面内容输出到 Compose 树，避免继承层再次包裹 [ProjectTheme]。
     */
    @Composable
    protected abstract fun renderContent()

    /**
     * ComposeView 已完成基础配置后的扩展回调。
     */
    protected open fun onComposeViewReady(
        composeView: ComposeView,
        savedInstanceState: Bundle?
    ) {
    }

    /**
     * Final so subclasses cannot skip the content and inset setup; they extend through
     * renderContent and onComposeViewReady instead.
     */
    final override fun initViews(savedInstanceState: Bundle?) {
        // ComposeView 在 createBinding 中创建，此时必须已存在。
        val currentComposeView = requireNotNull(composeView) { "ComposeView has not been created" }.also {
            // ProjectTheme is applied once here, so renderContent must not wrap itself in it
            // again.
            it.setContent { ProjectTheme { renderContent() } }
        }
        // Each emitted insets value replaces the whole padding; when applyInsets is false, or the
        // insets are not ready, the padding stays as it was.
        collectEventFlow { insets ->
            if (applyInsets && insets.isReady()) {
                currentComposeView.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            }
        }
        // Called last, so the hook sees a view that already has its content and its insets
        // collector.
        onComposeViewReady(currentComposeView, savedInstanceState)
    }

    final override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ViewBinding {
        // 用 ViewBinding 包装 ComposeView 作为根视图。
        val composeView = ComposeView(inflater.context).also {
            // A subclass that returns View.NO_ID fails here with IllegalArgumentException before
            // the view is used.
            require(composeViewId != View.NO_ID) { "composeViewId must be a stable resource ID" }
            it.id = composeViewId
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            it.setBackgroundResource(backgroundRes)
            // The composition is disposed when the view tree's lifecycle owner is destroyed, which
            // ties it to the fragment's view rather than to the fragment.
            it.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }.also { this.composeView = it }
        return object : ViewBinding {
            /**
             * The binding root and the stored composeView are the same instance, so padding set in
             * initViews lands on the fragment's root view.
             */
            override fun getRoot(): View = composeView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so a recreated view gets a fresh ComposeView from createBinding
        // instead of a stale one.
        composeView = null
    }
}
