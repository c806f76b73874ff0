/*
 * Gives ViewPager2 one fragment per home tab, keyed by a fixed id for each HomeTabType instead of
 * by position. Created fragments are also kept in an id-to-fragment cache so outside callers can
 * reach live tabs. Lookups fall back to the child fragment manager's "f"+id tag, which also finds
 * fragments the manager restored without going through createFragment. Three listeners are stored
 * in fields: they are applied to new fragments when those are created and pushed to existing ones
 * whenever a setter runs. updateTabs swaps the list, drops cache entries for types that are gone
 * and refreshes the pager.
 */
package com.dx.show.app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.homefeed.PlaybackControl
import app.model.HomeTabItem
import app.model.HomeTabType
import app.ui.common.FeedItemHandler
import app.ui.common.FeedVideoFilter
import com.dx.show.ui.fragments.home.HomeLiveContainerFragment
import com.dx.show.ui.fragments.home.HomeRecommendContainerFragment
import com.dx.show.ui.fragments.home.HomeVideoContainerFragment
import com.dx.show.ui.fragments.home.LifeServiceFragment
import com.dx.show.ui.fragments.home.PritaRixFragment
import com.dx.show.ui.fragments.home.SocialFragment

class HomeTabPagerAdapter(
    fragment: Fragment,
    private var tabs: List<HomeTabItem>
) : FragmentStateAdapter(fragment) {

    /**
     * The host's child manager is where FragmentStateAdapter adds its pages, so tag lookups search
     * it.
     */
    private val fragmentManager: FragmentManager = fragment.childFragmentManager
    /**
     * Keyed by stable item id; entries leave only through updateTabs when their tab type is no
     * longer present.
     */
    private val fragmentCache = mutableMapOf<Long, Fragment>()
    private var fragmentListener: FeedVideoFilter? = null
    private var containerListener: ((PlaybackControl) -> Unit)? = null
    private var scrollListener: ((PlaybackControl, Float) -> Unit)? = null

    override fun getItemCount(): Int = tabs.size

    /**
     * Because the id comes from the tab type, reordering tabs keeps each fragment; two tabs of the
     * same type would share one id.
     */
    override fun getItemId(position: Int): Long {
        val type: HomeTabType = tabs[position].type
        return getStableItemId(type)
    }

    /**
     * Must agree with getItemId so FragmentStateAdapter can decide which saved fragments are still
     * valid; this is a linear scan over the tabs.
     */
    override fun containsItem(itemId: Long): Boolean {
        for (i in tabs.indices) {
            if (getStableItemId(tabs[i].type) == itemId) {
                return true
            }
        }
        return false
    }

    /**
     * Each id must stay unique and unchanged, because it also forms the fragment tag: for example
     * LIVE maps to 6, giving the tag "f6".
     */
    fun getStableItemId(type: HomeTabType): Long {
        return when (type) {
            HomeTabType.VIDEO -> 1L
            HomeTabType.LIVE -> 6L
            HomeTabType.SOCIAL -> 2L
            HomeTabType.SMART_ANSWER -> 3L
            HomeTabType.RECOMMEND -> 4L
            HomeTabType.LIFE_SERVICE -> 5L
        }
    }

    override fun createFragment(position: Int): Fragment {
        val type: HomeTabType = tabs[position].type
        val fragment: Fragment = when (type) {
            HomeTabType.RECOMMEND -> createRecommendFragment()
            HomeTabType.VIDEO -> createVideoFragment()
            HomeTabType.SOCIAL -> SocialFragment()
            HomeTabType.LIFE_SERVICE -> LifeServiceFragment()
            HomeTabType.LIVE -> HomeLiveContainerFragment()
            HomeTabType.SMART_ANSWER -> PritaRixFragment()
        }
        // fragmentListener may still be null if setFragmentListener has not been called yet.
        if (fragment is FeedItemHandler) {
            fragment.setItemListener(fragmentListener)
        }
        // Caching here lets the lookup methods reach the instance before the manager has attached
        // it under its tag.
        fragmentCache[getItemId(position)] = fragment
        return fragment
    }

    fun findTabFragment(type: HomeTabType): FeedItemHandler? {
        val id: Long = getStableItemId(type)
        // The cache is checked first; a fragment found by tag is cached even if it is not a
        // FeedItemHandler, in which case null is returned.
        var fragment: Fragment? = fragmentCache[id]
        if (fragment is FeedItemHandler) {
            return fragment
        }
        // FragmentStateAdapter tags its fragments with "f" + item id
        fragment = fragmentManager.findFragmentByTag("f$id")
        if (fragment != null) {
            fragmentCache[id] = fragment
        }
        return fragment as? FeedItemHandler
    }

    fun getFragmentByType(type: HomeTabType): Fragment? {
        val id: Long = getStableItemId(type)
        // Unlike findTabFragment, the tag lookup comes first, so a fragment held by the manager
        // replaces a cached instance with the same id.
        val byTag: Fragment? = fragmentManager.findFragmentByTag("f$id")
        if (byTag != null) {
            fragmentCache[id] = byTag
            return byTag
        }
        return fragmentCache[id]
    }

    fun createRecommendFragment(): HomeRecommendContainerFragment {
        val f: HomeRecommendContainerFragment = HomeRecommendContainerFragment.create()
        f.setOnPlaybackEndListener(containerListener)
        f.setOnProgressListener(scrollListener)
        return f
    }

    fun createVideoFragment(): HomeVideoContainerFragment {
        val f: HomeVideoContainerFragment = HomeVideoContainerFragment.newInstance()
        f.setOnPlaybackEndListener(containerListener)
        f.setOnProgressListener(scrollListener)
        return f
    }

    fun getContainerByType(type: HomeTabType): PlaybackControl? {
        val id: Long = getStableItemId(type)
        val cached: Fragment? = fragmentCache[id]
        // A cached container is returned as it is; one found only by tag gets scrollListener
        // applied here, since createFragment never ran for it.
        if (cached is PlaybackControl) {
            return cached
        }
        val byTag: Fragment? = fragmentManager.findFragmentByTag("f$id")
        if (byTag != null) {
            fragmentCache[id] = byTag
        }
        val pc: PlaybackControl? = byTag as? PlaybackControl
        if (pc != null) {
            pc.setOnProgressListener(scrollListener)
        }
        return pc
    }

    fun setContainerListener(listener: ((PlaybackControl) -> Unit)?) {
        this.containerListener = listener
        // Only these two types are built with playback listeners in createFragment. The
        // getContainerByType call also reapplies the progress listener as a side effect.
        val listOf: List<HomeTabType> = listOf(HomeTabType.VIDEO, HomeTabType.RECOMMEND)
        for (i in listOf.indices) {
            val t: HomeTabType = listOf[i]
            val c: PlaybackControl? = getContainerByType(t)
            if (c != null) {
                c.setOnPlaybackEndListener(listener)
            }
        }
    }

    fun setScrollListener(listener: ((PlaybackControl, Float) -> Unit)?) {
        this.scrollListener = listener
        val listOf: List<HomeTabType> = listOf(HomeTabType.VIDEO, HomeTabType.RECOMMEND)
        for (i in listOf.indices) {
            val t: HomeTabType = listOf[i]
            val c: PlaybackControl? = getContainerByType(t)
            if (c != null) {
                c.setOnProgressListener(scrollListener)
            }
        }
    }

    fun setFragmentListener(listener: FeedVideoFilter?) {
        fragmentListener = listener
        // This loop only fills the cache from the fragment manager, so restored fragments get the
        // listener too; its return values are discarded.
        for (tab in tabs) {
            findTabFragment(tab.type)
        }
        for (fragment in fragmentCache.values) {
            if (fragment is FeedItemHandler) {
                fragment.setItemListener(listener)
            }
        }
    }

    fun updateTabs(newTabs: List<HomeTabItem>) {
        // List equality compares elements with equals, so an equal list skips the full refresh.
        if (tabs == newTabs) {
            return
        }
        tabs = newTabs
        val newIdList: MutableSet<Long> = mutableSetOf()
        for (i in newTabs.indices) {
            newIdList.add(getStableItemId(newTabs[i].type))
        }
        // Removing keys from the key set removes their map entries: going from VIDEO, LIVE to
        // VIDEO alone keeps id 1 and drops 6.
        fragmentCache.keys.retainAll(newIdList)
        // A full refresh; FragmentStateAdapter then uses getItemId and containsItem to remove the
        // fragments whose ids have left the list.
        notifyDataSetChanged()
    }

}
