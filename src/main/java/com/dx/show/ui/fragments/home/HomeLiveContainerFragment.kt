/*
 * Hosts the live-room list in a white FrameLayout that shows a header image and a skeleton
 * placeholder until the list signals that its transition has ended. onCreateView builds that
 * layout and onViewCreated loads the header image, caps any restored child at CREATED and wires
 * HomeTabPageInitialization to the parent's pager. refresh adds or resumes the child and hides
 * both placeholders when the child's end listener fires. onDestroyView detaches that listener and
 * drops every view reference, and the contentRequested flag is reset on both view creation and
 * destruction so each new view can request content once.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dx.show.ui.widgets.HomeFeedSkeletonView
import app.homefeed.HomeFeedTransitionCallback
import app.homefeed.Refreshable
import app.resources.DimenIds
import app.resources.DrawableIds
import app.resources.ResourceIds

class HomeLiveContainerFragment : Fragment(), Refreshable {

    /**
     * Built in onViewCreated and cleared in onDestroyView; refresh asks it to recheck after the
     * child is committed.
     */
    private var pageInitialization: HomeTabPageInitialization? = null
    /**
     * Guards refresh so the child is attached or resumed at most once per view.
     */
    private var contentRequested = false
    private var skeletonView: View? = null
    private var backgroundImage: ImageView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(inflater.context).apply {
            // refresh adds the child into this same id, so the two must stay in step.
            id = ResourceIds.homeLiveContainer
            setBackgroundColor(android.graphics.Color.WHITE)
            backgroundImage = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(DimenIds.homeLiveHeaderHeight)
                )
            }
            // Added before the skeleton, so the skeleton draws on top of the header image.
            addView(backgroundImage)
            skeletonView = HomeFeedSkeletonView(context).also { BaseHomeFeedFragment.styleSkeleton(it) }
            addView(
                skeletonView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contentRequested = false
        backgroundImage?.let { imageView ->
            Glide.with(this)
                .load(DrawableIds.homeLiveHeaderBackground)
                .centerCrop()
                .dontAnimate()
                .into(imageView)
        }
        skeletonView?.let { applyContentTopMargin(it) }
        // A child restored from saved state is held at CREATED so it stays inactive until refresh
        // raises it to RESUMED.
        childFragmentManager.findFragmentByTag(HOME_LIVE_TAG)?.let { fragment ->
            childFragmentManager.beginTransaction()
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED)
                .commitNow()
        }
        // Throws if there is no parent fragment, no parent view, or no pager with that id.
        val parentView = requireParentFragment().requireView()
        pageInitialization = HomeTabPageInitialization(
            host = this,
            pager = parentView.findViewById<ViewPager2>(ResourceIds.homePager)!!,
            currentPage = { childFragmentManager.findFragmentByTag(HOME_LIVE_TAG) },
            onInitialized = {}
        )
    }

    override fun onDestroyView() {
        (childFragmentManager.findFragmentByTag(HOME_LIVE_TAG) as? HomeFeedTransitionCallback)
            ?.setEndListener(null)
        pageInitialization = null
        skeletonView = null
        backgroundImage = null
        contentRequested = false
        super.onDestroyView()
    }

    // Attaches the live list lazily, only once per view and only while resumed.
    override fun refresh() {
        val rootView = view ?: return
        // A refresh while paused, or a second refresh on the same view, is ignored.
        if (contentRequested || !isResumed) return
        contentRequested = true
        // Reuses a restored child found by tag; otherwise creates one through the fragment
        // factory.
        val child = childFragmentManager.findFragmentByTag(HOME_LIVE_TAG)
            ?: childFragmentManager.fragmentFactory.instantiate(
                requireContext().classLoader,
                HomeLiveListFragment::class.java.name
            )
        (child as? HomeFeedTransitionCallback)?.setEndListener {
            // If the view was recreated before the callback fires, rootView no longer matches and
            // the new placeholders stay visible.
            if (view !== rootView) return@setEndListener
            skeletonView?.visibility = View.GONE
            backgroundImage?.visibility = View.GONE
        }
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .apply {
                // A child that is already added is only raised to RESUMED, not added twice.
                if (!child.isAdded) add(ResourceIds.homeLiveContainer, child, HOME_LIVE_TAG)
            }
            .setMaxLifecycle(child, Lifecycle.State.RESUMED)
            .commitNow()
        pageInitialization?.requestCheck()
    }

    companion object {
        private const val HOME_LIVE_TAG = "home_live_content"
    }
}
