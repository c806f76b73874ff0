/*
 * Shows a list of records for the message id passed in its arguments, under a title header with a
 * back button. initViews reads the bundle that newInstance builds, sets up the list with one
 * adapter, starts collecting the view model's state and the window insets, then asks the view
 * model to load. Each emitted state is rendered by choosing which of the progress bar, message
 * text and list is visible.
 */
package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dx.show.app.adapter.MergedForwardRecordAdapter
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.viewmodel.MergedForwardRecordViewModel
import com.dx.show.databinding.FragmentMergedForwardRecordBinding
import insets.WindowInsets as InsetsCompat
import kotlinx.coroutines.launch
import app.resources.ResourceIds2

class MergedForwardRecordFragment : BaseFragment<MergedForwardRecordViewModel, FragmentMergedForwardRecordBinding>() {

    companion object {

        // Builds the argument bundle for this fragment
        fun newInstance(messageId: String, title: String): Bundle {
            // These keys must match the ones initViews reads back.
            return bundleOf(
                "message_id" to messageId,
                "title" to title
            )
        }
    }

    private val adapter = MergedForwardRecordAdapter()

    private var headerPaddingTop: Int = 0
    private var listPaddingBottom: Int = 0

    override fun initViews(savedInstanceState: Bundle?) {
        // The layout's own paddings are read once, before any insets are collected, and are passed
        // as the base values on every inset event.
        headerPaddingTop = requireBinding().secondFrameLayout.paddingTop
        listPaddingBottom = requireBinding().recyclerView.paddingBottom

        requireBinding().frameLayout.setOnClickListener { navigateUp() }
        // Because of orEmpty followed by ifBlank, a null, empty or whitespace-only title all show
        // the default title.
        requireBinding().secondTextView.text = arguments?.getString("title").orEmpty().ifBlank {
            getString(ResourceIds2.mergedForwardDefaultTitle)
        }
        requireBinding().recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@MergedForwardRecordFragment.adapter
            // With no item animator, list changes appear without item animations.
            itemAnimator = null
        }
        collectViewState()
        observeInsets()
        // Collection starts before the load is requested, and a missing message_id is passed on as
        // an empty string.
        viewModel.loadRecords(arguments?.getString("message_id").orEmpty())
    }

    private fun observeInsets() {
        collectEventFlow { insets: InsetsCompat ->
            applyHeaderPadding(
                requireBinding().secondFrameLayout,
                headerPaddingTop,
                insets.statusBarHeight()
            )
            applyNavigationBarPadding(
                insets.navigationBarHeight(),
                requireBinding().recyclerView,
                listPaddingBottom
            )
        }
    }

    private fun collectViewState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view's lifecycle. It pauses below STARTED and resumes when
            // the view is started again.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(::renderState)
            }
        }
    }

    private fun renderState(state: MergedForwardRecordViewModel.LoadState) {
        when (state) {
            MergedForwardRecordViewModel.LoadState.Loading -> {
                requireBinding().progressBar.visibility = View.VISIBLE
                requireBinding().firstTextView.visibility = View.GONE
                requireBinding().recyclerView.visibility = View.GONE
            }
            is MergedForwardRecordViewModel.LoadState.Success -> {
                requireBinding().progressBar.visibility = View.GONE
                adapter.submitList(state.records)
                // For an empty result, the list is hidden and the text shows the empty message.
                // The text is set either way but is only visible when the list is empty.
                requireBinding().recyclerView.visibility =
                    if (state.records.isEmpty()) View.GONE else View.VISIBLE
                requireBinding().firstTextView.visibility =
                    if (state.records.isEmpty()) View.VISIBLE else View.GONE
                requireBinding().firstTextView.text = getString(ResourceIds2.mergedForwardEmpty)
            }
            // On error the list is only hidden, so the adapter keeps whatever records were last
            // submitted.
            MergedForwardRecordViewModel.LoadState.Error -> {
                requireBinding().progressBar.visibility = View.GONE
                requireBinding().recyclerView.visibility = View.GONE
                requireBinding().firstTextView.visibility = View.VISIBLE
                requireBinding().firstTextView.text = getString(ResourceIds2.mergedForwardLoadFailed)
            }
        }
    }
}
