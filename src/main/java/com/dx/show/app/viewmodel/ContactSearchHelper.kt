package com.dx.show.app.viewmodel

import app.model.ForwardListItem
import app.model.ForwardSource

/**
 * The rows of one forward source for a search keyword: targets whose name or search keywords
 * contain it (ignoring case; a blank keyword keeps all). Friends, already in index order, get a
 * section header before each letter.
 */
object ContactSearchHelper {
    fun filterTargets(
        targets: List<ForwardListItem.TargetItem>,
        source: ForwardSource,
        keyword: String
    ): List<ForwardListItem> {
        val query = keyword.trim()
        val matched = if (query.isEmpty()) targets else targets.filter { item ->
            (listOf(item.target.name) + item.searchKeywords).any { it.contains(query, ignoreCase = true) }
        }
        if (source != ForwardSource.FRIENDS) return matched
        val rows = mutableListOf<ForwardListItem>()
        matched.forEach { item ->
            if ((rows.lastOrNull() as? ForwardListItem.TargetItem)?.letter != item.letter) {
                rows += ForwardListItem.SectionHeader(item.letter)
            }
            rows += item
        }
        return rows
    }
}
