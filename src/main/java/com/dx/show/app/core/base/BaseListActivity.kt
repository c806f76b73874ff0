/*
 * Builds a paged list activity on top of a shared RecyclerView include layout. initPage binds that
 * include layout, wires pull-to-refresh to loadList with load-more turned off, and lets the
 * subclass configure the RecyclerView. It then starts the first load through onStatusRetry.
 * loadList collects the subclass's flow. On success it hands the data to showListData; on error it
 * ends the refresh state. The refreshLayout and recyclerView getters read includeBinding, so they
 * throw UninitializedPropertyAccessException if used before initPage binds it.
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
 * 应用统一分页页面基类
 *
 * <pre>
 *     <include layout="@layout/include_recyclerview"/>
 * </pre>
 */
abstract class BaseListActivity<VM : BaseViewModel, VB : ViewBinding, T> :
    BaseActivity<VM, VB>() {

    /**
     * 列表布局视图。
     */
    protected abstract val includeView: View?

    /**
     * 由子类提供的列表数据流。
     *
     * 子类只返回业务分页流，基类负责把成功与错误状态接入列表刷新流程。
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
    protected lateinit var includeBinding: IncludeRecyclerviewBinding

    /**
     * 完成分页布局绑定，接入下拉刷新并加载首屏数据。
     */
    override fun initPage(savedInstanceState: Bundle?) {
        // A null includeView fails fast with IllegalArgumentException carrying this message.
        val includeView = requireNotNull(this.includeView) { "请调用 bindIncludeList() 绑定分页布局 " }
        includeBinding = IncludeRecyclerviewBinding.bind(includeView)
        // 下拉刷新时重新加载列表，并关闭加载更多。
        refreshLayout.setRefreshAction { loadList(isRefresh = true) }.setEnableLoadMore(false)
        // Runs after binding so the subclass gets the bound RecyclerView and can install the
        // adapter that loadList later reads through bindingAdapter.
        setupRecyclerView(recyclerView)
        // The first load goes through the retry path, so it shows the loading layout (loadingXml =
        // true), whereas a pull-to-refresh passes the default false.
        onStatusRetry()
    }

    /**
     * 支持重试列表入口。
     */
    override fun onStatusRetry() {
        super.onStatusRetry()
        // A retry always reloads from the first page with the loading layout, for example after an
        // error screen.
        loadList(isRefresh = true, loadingXml = true)
    }

    /**
     * 统一处理列表数据加载
     *
     * @param isRefresh Boolean 是否刷新
     * @param loadingXml Boolean 是否显示加载布局
     */
    fun loadList(isRefresh: Boolean = true, loadingXml: Boolean = false) {
        // fetchList is called anew on each load, and the activity itself is the lifecycle owner
        // for the collection.
        ResultObservers.collectWhileStarted(
            flow = fetchList(isRefresh, loadingXml),
            owner = this
        ) {
            setOnSuccess {
                // The activity is passed along with the adapter and refresh layout so showListData
                // can update the page from the result.
                showListData(it, recyclerView.bindingAdapter, refreshLayout, this@BaseListActivity)
            }

            setOnError {
                // Only ends the refresh or load-more animation; the list keeps its previous data.
                finishRefreshOrLoadMore(it, refreshLayout)
            }
        }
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
}
