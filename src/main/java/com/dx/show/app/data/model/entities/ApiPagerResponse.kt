package com.dx.show.app.data.model.entities

import app.common.PagedList

/**
 * Api分页响应结果包装
 * @property data ArrayList<T> 当前页的数据
 * @property curPage Int  当前页码
 * @property offset Int
 * @property over Boolean  是否是最后一页了
 * @property pageCount Int 总共有多少页
 * @property size Int 当前页加载的数据个数
 * @property total Int 一共有多少条数据
 */
data class ApiPagerResponse<T>(
    var data: ArrayList<T>,
    var curPage: Int,
    var offset: Int,
    var over: Boolean,
    var pageCount: Int,
    var size: Int,
    var total: Int,
) : PagedList<T>() {
    override val pageData: ArrayList<T>
        get() = data

    override fun hasMore(): Boolean {
        // More pages remain until the server marks this page as the last.
        return !over
    }

    override fun isEmpty(): Boolean {
        return (data.isEmpty())
    }

    /**
     * Offset zero means the first page, so this load replaces the list instead of appending.
     */
    override fun isRefresh(): Boolean {
        return (offset == 0)
    }

}
