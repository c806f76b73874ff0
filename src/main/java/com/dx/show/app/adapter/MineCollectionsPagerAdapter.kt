package com.dx.show.app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dx.show.ui.fragments.mine.MineCollectionsShortDramaTabFragment
import com.dx.show.ui.fragments.mine.MineCollectionsShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineCollectionsSocialTabFragment

/**
 * 收藏列表 ViewPager2 适配器
 *
 * 管理三个 Tab 对应的 Fragment 实例：
 * - 短视频Tab (position 0)
 * - 社交Tab    (position 1)
 * - 短剧Tab    (position 2)
 *
 * 使用 FragmentStateAdapter 以 Fragment 形式承载内容。
 * 继承自 [FragmentStateAdapter]，由 [FragmentStateAdapter] 内部管理生命周期。
 */
class MineCollectionsPagerAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    /**
     * The count must match the tabs and the branches in createFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        // Every position from 2 upward falls through to the short drama tab.
        return when (position) {
            0 -> MineCollectionsShortVideoTabFragment()
            1 -> MineCollectionsSocialTabFragment()
            else -> MineCollectionsShortDramaTabFragment()
        }
    }
}
