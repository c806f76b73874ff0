package app.homefeed

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/**
 * 设置 ViewPager2 内部 RecyclerView 的 item view 缓存数量。
 */
internal fun ViewPager2.setRecyclerCacheSize(pageCount: Int) {
    (getChildAt(0) as? RecyclerView)?.setItemViewCacheSize(pageCount)
}
