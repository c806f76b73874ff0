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
 * ClassName:BasePageListActivity
 *
 * Description:
 *      通过 requestPage 传入 Flow 的方式，封装好成功与失败回调
 */
abstract class BasePageListActivity<VM : BaseViewModel, VB : ViewBinding, T : Any> : BaseActivity<VM, VB>() {

    /**
     * Assigned in initPage; refreshLayout and recyclerView read it, so touching them before then
     * throws.
     */
    lateinit var includeBinding: IncludeRecyclerviewBinding

    private fun getList(isRefresh: Boolean = true, loadingXml: Boolean = false) {
        // Each call builds a new Flow from requestPage and observes it with the activity as
        // lifecycle owner.
        requestPage(isRefresh, loadingXml).obs(this) {
            setOnSuccess {
                showPagedData(it, recyclerView.bindingAdapter, refreshLayout, this@BasePageListActivity)
            }
            setOnError {
                // A failure goes only to finishRefreshOrLoadMore; showPagedData is not called.
                finishRefreshOrLoadMore(it, refreshLayout)
            }
        }
    }

    /**
     * 请求列表数据
     *
     * @param isRefresh Boolean
     * @param loadingXml Boolean
     * @return Flow<LoadResult<ApiPagerResponse<T>>>
     */
    abstract fun requestPage(
        isRefresh: Boolean,
        loadingXml: Boolean
    ): Flow<LoadResult<ApiPagerResponse<T>>>

    override fun initPage(savedInstanceState: Bundle?) {
        // 检查布局中必须有 include 标签 并引用了 include_recyclerview 布局
        val listLayout = requireNotNull(getListLayout()) { "请调用 bindIncludeList() 绑定分页布局 " }
        // Must run before the listeners below, since refreshLayout resolves through
        // includeBinding.
        includeBinding = IncludeRecyclerviewBinding.bind(listLayout)
        refreshLayout.setRefreshAction {
            getList(true, false)
        }.setLoadMoreAction {
            getList(false, false)
        }
        bindRecyclerView(recyclerView)
        // The initial load runs last, after the RecyclerView is configured, through the same path
        // as a retry.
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

    override fun onRetry() {
        super.onRetry()
        getList(true, true)
    }

    /**
     * 返回 RefreshLayout
     */
    val refreshLayout: SmartRefreshLayout
        get() = includeBinding.refresh

    /**
     * 返回 RecyclerView
     */
    val recyclerView: RecyclerView
        get() = includeBinding.rv

}
