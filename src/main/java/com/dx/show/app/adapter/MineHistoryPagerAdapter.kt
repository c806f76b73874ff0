/*
 * Supplies ViewPager2 with three history tabs: position 0 shows short videos, position 1 shows
 * social content, and any other position shows short dramas. FragmentStateAdapter creates the
 * fragments as pages are needed.
 */
package com.dx.show.app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dx.show.ui.fragments.mine.MineHistoryShortDramaTabFragment
import com.dx.show.ui.fragments.mine.MineHistoryShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineHistorySocialTabFragment

class MineHistoryPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    /**
     * This count must match the positions handled in createFragment.
     */
    override fun getItemCount(): Int = 3

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> MineHistoryShortVideoTabFragment()
            1 -> MineHistorySocialTabFragment()
            else -> MineHistoryShortDramaTabFragment()
        }
    }
}
