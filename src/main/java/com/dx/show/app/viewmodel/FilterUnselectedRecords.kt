package com.dx.show.app.viewmodel

import com.dx.show.app.core.util.mergeById
import app.model.PostItem

class FilterUnselectedRecords(
    private val records: List<PostItem>,
    private val keepAll: Boolean,
    private val model: MineViewModel,
) {
    // Drops removed records; unless keepAll is set, merges the rest into the current list by id.
    suspend operator fun invoke(): List<PostItem> {
        // The removed-id set is read again for every record being filtered.
        val unselectedRecords = records.filter { it.id !in MineViewModel.removedShortVideoIds(model) }
        if (keepAll) return unselectedRecords
        // Current UI items are passed first and the filtered batch second, matched by id.
        return mergeById(
            MineViewModel.shortVideoUiState(model).value.items,
            unselectedRecords,
            RecordIdProperty,
        )
    }
}
