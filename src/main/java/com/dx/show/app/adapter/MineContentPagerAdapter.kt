package com.dx.show.app.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dx.show.ui.fragments.mine.MineInfoTabFragment
import com.dx.show.ui.fragments.mine.MineShortVideoTabFragment
import com.dx.show.ui.fragments.mine.MineSocialTabFragment

/**
 * ViewPager2 adapter with three fixed pages: short video at 0, social at 1, and any other position
 * gets the info tab. getFragmentTag gives "f" plus getItemId for in-range positions, and the
 * default getItemId returns the position.
 */
class MineContentPagerAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = 3

    /** 返回该位置 Fragment 的 tag（"f" + itemId），位置越界时返回 null。 */
    fun getFragmentTag(position: Int): String? {
        if (position < 0 || position >= itemCount) return null
        return "f${getItemId(position)}"
    }

    override fun createFragment(position: Int): Fragment {
        // Positions beyond 1 all fall to the info tab, so createFragment never throws on an
        // out-of-range index.
        return when (position) {
            0 -> MineShortVideoTabFragment()
            1 -> MineSocialTabFragment()
            else -> MineInfoTabFragment()
        }
    }
}
