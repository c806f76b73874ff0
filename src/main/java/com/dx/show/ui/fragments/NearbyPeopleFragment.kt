/*
 * Shows the nearby-people list from the view model in a RecyclerView and pads the header and list
 * for system bar insets. initViews records the layout's own paddings first, then wires clicks, the
 * adapter, list collection and inset collection. Each inset event passes those saved bases along
 * with the new inset values.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.ContactUserActionAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.NearbyPeopleViewModel
import com.dx.show.databinding.FragmentNearbyPeopleBinding
import kotlinx.coroutines.launch

class NearbyPeopleFragment : BaseFragment<NearbyPeopleViewModel, FragmentNearbyPeopleBinding>() {

    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0
    private lateinit var nearbyPeopleAdapter: ContactUserActionAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // Read once, before any insets arrive, so later updates keep getting the layout's original
        // padding instead of an already padded value.
        headerPaddingTop = requireBinding().secondFrame.paddingTop
        listPaddingBottom = requireBinding().peopleList.paddingBottom
        setupClicks()
        // Must precede observeNearbyPeople, whose collector binds nearbyPeopleAdapter::submitList
        // and would hit the uninitialized lateinit adapter otherwise.
        setupAdapter()
        observeNearbyPeople()
        collectInsets()
    }

    private fun collectInsets() {
        collectEventFlow { insets ->
            applyHeaderPadding(
                headerView = requireBinding().secondFrame,
                basePaddingTop = headerPaddingTop,
                statusBarTop = insets.top
            )
            applyNavigationBarPadding(
                navigationBarBottom = insets.bottom,
                paddingTarget = requireBinding().peopleList,
                basePaddingBottom = listPaddingBottom
            )
        }
    }

    private fun setupAdapter() {
        nearbyPeopleAdapter = ContactUserActionAdapter()
        requireBinding().peopleList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = nearbyPeopleAdapter
        }
    }

    private fun setupClicks() {
        requireBinding().firstFrame.setOnClickListener { navigateUp() }
    }

    private fun observeNearbyPeople() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from scratch when it
            // returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.nearbyPeople.collect(nearbyPeopleAdapter::submitList)
            }
        }
    }
}
