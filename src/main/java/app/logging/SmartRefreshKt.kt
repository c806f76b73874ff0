/*
 * Closes a SmartRefreshLayout's refresh or load-more indicator and pushes list data into a
 * BindingAdapter. It also sets the refresh and load-more listeners. showPagedData picks reset or
 * append from isRefresh, and picks the footer's no-more-data state from hasMore. showListData
 * always resets and closes only the refresh indicator. A reset with an empty list calls showEmpty
 * on the host when it is a BaseVmActivity or BaseVmFragment; any other host gets nothing.
 */
package app.logging

import app.common.PagedList
import app.emptyui.showEmpty
import app.error.LoadStatusEntity
import com.drake.brv.BindingAdapter
import com.dx.show.core.base.ui.BaseVmActivity
import com.dx.show.core.base.ui.BaseVmFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 结束刷新或者上拉加载的结束
 */
fun finishRefreshOrLoadMore(loadStatus: LoadStatusEntity, smartRefreshLayout: SmartRefreshLayout) {
    // Only one indicator is closed, picked by whether a refresh is running at call time.
    val isRefreshing = smartRefreshLayout.isRefreshing
    // 通过是否是刷新的
    if (isRefreshing) {
        smartRefreshLayout.finishRefresh()
    } else {
        // Passing false marks the load-more as not successful.
        smartRefreshLayout.finishLoadMore(false)
    }
}

/**
 * 展示刷新的列表数据
 */
fun <T> showListData(listData: ArrayList<T>, bindingAdapter: BindingAdapter, smartRefreshLayout: SmartRefreshLayout, baseVmActivity: Any?) {
    // 数据为空就显示暂无数据
    if (listData.isEmpty()) {
        (baseVmActivity as? BaseVmActivity<*>)?.showEmpty()
        (baseVmActivity as? BaseVmFragment<*>)?.showEmpty()
    }
    // 当请求成功后要结束刷新效果，否则一直都在刷新中
    smartRefreshLayout.finishRefresh()
    // 刷新使用setModels
    bindingAdapter.setModels(listData)
}

/**
 * 展示刷新分页的列表数据
 */
fun <T> showPagedData(baseListNetEntity: PagedList<T>, bindingAdapter: BindingAdapter, smartRefreshLayout: SmartRefreshLayout, baseVmActivity: Any?) {
    // 获取刷新或者加载更多
    // 如果数据刷新，应该重置数据
    if(baseListNetEntity.isRefresh()){
        // 刷新数据为空就显示暂无数据
        if(baseListNetEntity.pageData.isEmpty()){
            (baseVmActivity as? BaseVmActivity<*>)?.showEmpty()
            (baseVmActivity as? BaseVmFragment<*>)?.showEmpty()
        }
        // 刷新时使用 setModels 重置数据
        bindingAdapter.setModels(baseListNetEntity.pageData)
        // 关闭刷新状态
        smartRefreshLayout.finishRefresh()
    } else {
        // 加载更多时使用 addModels 追加数据
        bindingAdapter.addModels(baseListNetEntity.pageData)
    }

    // 是否还有更多数据
    if(baseListNetEntity.hasMore()){
        // 关闭加载更多的效果
        smartRefreshLayout.finishLoadMore()
        // 重置没有更多数据的状态
        smartRefreshLayout.setNoMoreData(false)
    }else{
        // 关闭加载更多的效果，并且显示没有更多的数据了
        smartRefreshLayout.finishLoadMoreWithNoMoreData()
    }
}

/**
 * 设置加载执行方法
 */
fun SmartRefreshLayout.setLoadMoreAction(loadMoreAction: () -> Unit): SmartRefreshLayout {
    // apply returns the same layout, so setLoadMoreAction and setRefreshAction can be chained.
    return this.apply {
        // 设置加载更多
        setOnLoadMoreListener { loadMoreAction() }
    }
}

/**
 * 设置刷新执行方法
 */
fun SmartRefreshLayout.setRefreshAction(refreshAction: () -> Unit): SmartRefreshLayout {
    // Each call replaces the refresh listener set before it.
    return this.apply {
        // 设置刷新监听
        setOnRefreshListener { refreshAction() }
    }
}
