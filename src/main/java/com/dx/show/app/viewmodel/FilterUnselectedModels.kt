package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.mergeById
import com.dx.show.app.model.MomentFeedItem

class FilterUnselectedModels(
    private val models: List<MomentFeedItem>,
    private val keepAll: Boolean,
    private val model: MineViewModel,
) {
    // Drops removed posts; unless keepAll is set, merges the rest into the current list by id.
    suspend operator fun invoke(): List<MomentFeedItem> {
        // Removed posts are dropped even when keepAll skips the merge below.
        val unselectedModels = models.filter { it.id !in MineViewModel.removedSocialPostIds(model) }
        if (keepAll) return unselectedModels
        // Existing social items go first and the filtered batch second, matched by id.
        return mergeById(
            MineViewModel.socialUiState(model).value.items,
            unselectedModels,
            ModelIdProperty,
        )
    }
}
