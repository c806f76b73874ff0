package com.dx.show.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.findNavController
import com.dx.show.R

/**
 * One page of MainFragment's pager. It holds the screen of its tab destination as a child, made
 * from the class that the main graph gives that destination, so the page keeps the screen's state
 * while another tab is shown.
 */
class MainTabPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.main_tab_page_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (childFragmentManager.findFragmentByTag(TAG_CONTENT) != null) return
        val destinationId = requireArguments().getInt(ARG_DESTINATION_ID)
        val destination = findNavController().graph.findNode(destinationId) as? FragmentNavigator.Destination ?: return
        val content = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, destination.className)
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(view.id, content, TAG_CONTENT)
            .commitNow()
    }

    companion object {
        private const val ARG_DESTINATION_ID = "main_tab_destination_id"
        private const val TAG_CONTENT = "main_tab_content"

        fun newInstance(destinationId: Int): MainTabPageFragment =
            MainTabPageFragment().apply { arguments = bundleOf(ARG_DESTINATION_ID to destinationId) }
    }
}
