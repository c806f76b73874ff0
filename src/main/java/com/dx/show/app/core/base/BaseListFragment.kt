/*
 * Fragment counterpart of the paged list activity. initViews binds the include layout, wires
 * pull-to-refresh with load-more disabled, and lets the subclass set up the RecyclerView. The
 * first data load is deferred to onFirstResume, which goes through onRetry. Unlike the activity,
 * loadList and includeBinding are private here. Loading is collected against viewLifecycleOwner,
 * so each load is tied to the current fragment view.
 */
package com.dx.show.app.core.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.logging.finishRefreshOrLoadMore
import app.logging.setRefreshAction
import app.logging.showListData
import app.result.LoadResult
import app.result.ResultObservers
import com.drake.brv.utils.bindingAdapter
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.IncludeRecyclerviewBinding
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.flow.Flow

/**
 * 应用统一分页 Fragment 基类
 *
 * <pre>
 *     <include layout="@layout/include_recyclerview"/>
 * </pre>
 */
abstract class BaseListFragment<VM : BaseViewModel, VB : ViewBinding, T> :
    BaseFragment<VM, VB>() {

    /**
     * 列表布局视图。
     */
    protected abstract val includeView: View?

    /**
     * 由子类提供的列表数据流。
     *
     * 返回的 Flow 由基类基于 `viewLifecycleOwner` 收集。
     */
    protected abstract fun fetchList(
        isRefresh: Boolean,
        loadingXml: Boolean
    ): Flow<LoadResult<ArrayList<T>>>

    /**
     * 配置列表适配器、布局与列表层级行为。
     */
    protected abstract fun setupRecyclerView(rv: RecyclerView)

    /**
     * 分页 include 布局的绑定。
     */
    private lateinit var includeBinding: IncludeRecyclerviewBinding

    /**
     * 统一处理列表数据加载
     *
     * @param isRefresh Boolean 是否刷新
     * @param loadingXml Boolean 是否显示加载布局
     */
    private fun loadList(isRefresh: Boolean = true, loadingXml: Boolean = false) {
        // viewLifecycleOwner throws IllegalStateException when no view exists, so loadList may
        // only run between view creation and onDestroyView.
        ResultObservers.collectWhileStarted(
            flow = fetchList(isRefresh, loadingXml),
            owner = viewLifecycleOwner
        ) {
            setOnSuccess {
                // Success replaces or appends the list through the adapter that setupRecyclerView
                // installed, and then ends the refresh state.
                showListData(it, recyclerView.bindingAdapter, refreshLayout, this@BaseListFragment)
            }

            setOnError {
                // Errors leave the current items in place and only stop the refresh indicator.
                finishRefreshOrLoadMore(it, refreshLayout)
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // A null includeView fails here with IllegalArgumentException, before any list view is
        // touched.
        val includeView = requireNotNull(this.includeView) { "请调用 bindIncludeList() 绑定分页布局 " }
        includeBinding = IncludeRecyclerviewBinding.bind(includeView)
        // 下拉刷新时重新加载列表，并关闭加载更多。
        refreshLayout.setRefreshAction { loadList(isRefresh = true) }.setEnableLoadMore(false)
        // Must run after includeBinding is set, because the recyclerView getter reads it.
        setupRecyclerView(recyclerView)
    }

    /**
     * The initial load waits until the first resume instead of running during initViews, so it
     * starts only once the page is resumed.
     */
    override fun onFirstResume() {
        // 首次进入时加载列表数据。
        onRetry()
    }

    /**
     * 子类复用当前列表的刷新容器，避免再单独查找一遍布局。
     */
    protected val refreshLayout: SmartRefreshLayout
        get() = includeBinding.refreshLayout

    /**
     * 子类复用当前列表的 RecyclerView，减少重复解析 include 布局。
     */
    protected val recyclerView: RecyclerView
        get() = includeBinding.recyclerView

    /**
     * 支持重试列表入口。
     */
    override fun onRetry() {
        super.onRetry()
        // Each retry restarts from a refresh with the loading layout shown; a pull-to-refresh uses
        // loadingXml = false instead.
        loadList(isRefresh = true, loadingXml = true)
    }
}
