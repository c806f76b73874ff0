package app.callback

import androidx.recyclerview.widget.RecyclerView

/**
 * 列表宿主。
 * 提供刷新入口和 RecyclerView 实例。
 */
interface RecyclerHost {

    /**
     * 刷新
     */
    fun onRefresh()

    /**
     * 获取列表实例
     */
    fun getRecyclerView(): RecyclerView
}
