/*
 * Hosts an episode-picker sheet for one drama item. It builds an EpisodeSheetController over the
 * sheet and scrim views, passes it window insets, and opens the sheet after layout. A pick stores
 * a result in the previous back-stack entry and navigates up, while a dismissal without a pick
 * only navigates up.
 */
package com.dx.show.ui.fragments.home

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.app.core.util.applyEpisode
import com.dx.show.app.data.model.entities.DramaEpisodeVO
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentShortDramaEpisodeSheetBinding
import app.episodes.EpisodeSheetController
import insets.WindowInsets
import app.model.DramaArgs
import app.model.ShortDramaItem
import app.ui.state.NavigationBarStyle

class ShortDramaEpisodeSheetFragment :
    BaseFragment<BaseViewModel, FragmentShortDramaEpisodeSheetBinding>() {

    private lateinit var episodeSheetController: EpisodeSheetController
    /**
     * Set before navigateUp so the dismiss callback, if it runs as the sheet closes, does not
     * navigate up again.
     */
    private var episodeSelected = false
    private val navStyle = NavigationBarStyle.create(darkIcons = true)

    override fun getNavStyle(): NavigationBarStyle = navStyle
    override fun isLazyLoadEnabled(): Boolean = false
    override fun isDarkStatusIcons(): Boolean = false

    override fun initViews(savedInstanceState: Bundle?) {
        // Only the first item is used. With none, the screen leaves at once and the controller is
        // never created.
        val item = DramaArgs.fromBundle(arguments).firstOrNull() ?: run {
            navigateUp()
            return
        }

        episodeSheetController = EpisodeSheetController(
            sheetView = binding.episodeDialog.root,
            scrimView = binding.contentView,
            scope = viewLifecycleOwner.lifecycleScope,
            onDismiss = { if (!episodeSelected) navigateUp() },
            onEpisodeSelected = { selectedItem, _, episode -> onEpisodeSelected(selectedItem, episode) },
        )

        collectEventFlow { insets: WindowInsets ->
            episodeSheetController.setSystemBarInsets(insets.top, insets.bottom)
        }

        // Posted to run after layout, and the view check skips it if the view was destroyed in
        // between.
        binding.root.post {
            if (view != null) episodeSheetController.showEpisodes(item)
        }
    }

    private fun onEpisodeSelected(
        selectedItem: ShortDramaItem,
        episode: DramaEpisodeVO?,
    ) {
        episodeSelected = true
        // The episode is applied only when its video URL is non-blank. A null episode keeps the
        // item unchanged.
        val targetItem = episode
            ?.takeIf { !it.videoUrl.isNullOrBlank() }
            ?.let { it.applyEpisode(selectedItem) }
            ?: selectedItem
        // Hand the chosen item back to the previous destination
        findNavController().previousBackStackEntry?.savedStateHandle?.set(
            "short_drama_episode_result_selected",
            DramaArgs.toBundle(listOf(targetItem), 0),
        )
        navigateUp()
    }

    override fun onDestroyView() {
        // Guards the early return in initViews, where the controller is never assigned.
        if (::episodeSheetController.isInitialized) episodeSheetController.release()
        super.onDestroyView()
    }

    companion object {
        /**
         * Builds the one-item, index-0 bundle that initViews reads back.
         */
        fun createArguments(item: ShortDramaItem): Bundle = DramaArgs.toBundle(listOf(item), 0)
    }
}
