package com.dx.show.app.core.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.drake.brv.utils.bindingAdapter
import com.dx.show.app.data.model.entities.ApiPagerResponse
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.IncludeRecyclerviewBinding
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.flow.Flow
import app.logging.finishRefreshOrLoadMore
import app.logging.setLoadMoreAction
import app.logging.setRefreshAction
import app.logging.showPagedData
import app.result.LoadResult
import app.result.obs

/**
 * ClassName:BasePageListFragment
 *
 * Description:
 *      通过 requestPage 传入 Flow 的方式，封装好成功与失败回调
 */
abstract class BasePageListFragment<VM : BaseViewModel, VB : ViewBinding, T : Any> : BaseFragment<VM, VB>() {

    /**
     * Assigned in initViews; refreshLayout and recyclerView throw if read before that.
     */
    lateinit var includeBinding: IncludeRecyclerviewBinding

    private fun getList(isRefresh: Boolean = true, loadingXml: Boolean = false) {
        val flow = requestPage(isRefresh, loadingXml)
        // Observed with viewLifecycleOwner, so collection is tied to the fragment's view rather
        // than the fragment itself.
        flow.obs(viewLifecycleOwner) {
            setOnSuccess {
                showPagedData(it, recyclerView.bindingAdapter, refreshLayout, this@BasePageListFragment)
            }
            setOnError {
                finishRefreshOrLoadMore(it, refreshLayout)
            }
        }
    }

    /**
     *
     * 请求列表数据
     * @param isRefresh Boolean 是否为下拉刷新
     * @param loadingXml Boolean
     * @return Flow<LoadResult<ApiPagerResponse<T>>>
     */
    abstract fun requestPage(
        isRefresh: Boolean,
        loadingXml: Boolean
    ): Flow<LoadResult<ApiPagerResponse<T>>>

    override fun initViews(savedInstanceState: Bundle?) {
        // 检查布局中必须有 include 标签 并引用了 include_recyclerview 布局
        val listLayout = requireNotNull(getListLayout()) { "请调用 bindIncludeList() 绑定分页布局 " }
        // Bound before the listeners below, which reach refreshLayout through includeBinding.
        includeBinding = IncludeRecyclerviewBinding.bind(listLayout)
        refreshLayout.setRefreshAction {
            getList(true, false)
        }.setLoadMoreAction {
            getList(false, false)
        }
        bindRecyclerView(recyclerView)

    }

    /**
     * The first load waits for the first resume instead of running in initViews.
     */
    override fun onFirstResume() {
        onRetry()
    }

    /**
     * 返回列表的xml布局
     */
    abstract fun getListLayout(): View?

    /**
     * 配置绑定的 RecyclerView，如分割线等
     */
    abstract fun bindRecyclerView(rv: RecyclerView)

    /**
     * 返回 include_recyclerview 中的 RefreshLayout
     */
    val refreshLayout: SmartRefreshLayout
        get() = includeBinding.refresh

    /**
     * 返回 RecyclerView
     */
     val recyclerView: RecyclerView
        get() = includeBinding.rv

    override fun onRetry() {
        super.onRetry()
        // Retry and the first load request a refresh with loadingXml true; pull-to-refresh and
        // load-more pass false.
        getList(true, true)
    }

}
