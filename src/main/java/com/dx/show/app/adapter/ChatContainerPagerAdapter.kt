/*
 * Supplies a two-page ViewPager2 tied to the host fragment. Page 0 is contacts and page 1 is
 * conversations, and createFragment builds a new fragment on each call.
 */
package com.dx.show.app.adapter

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dx.show.ui.fragments.ContactsFragment
import com.dx.show.ui.fragments.ConversationListFragment

@StabilityInferred(parameters = 0)
class ChatContainerPagerAdapter(
    fragment: Fragment
) : FragmentStateAdapter(fragment) {

    /**
     * This count must match the branches in createFragment. Any other position reaches error and
     * throws IllegalStateException.
     */
    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ContactsFragment.newInstance()
            1 -> ConversationListFragment.newInstance()
            else -> error("Unsupported chat container page: $position")
        }
    }

    companion object
}
