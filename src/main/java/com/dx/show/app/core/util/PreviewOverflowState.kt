/*
 * Describes a preview as either a single target item or an overflow that holds a list of previews
 * and a count.
 */
package com.dx.show.app.core.util

import app.model.ForwardListItem

sealed interface PreviewOverflowState {
    data class Target(
        val item: ForwardListItem.TargetItem
    ) : PreviewOverflowState

    data class Overflow(
        val previews: List<ForwardListItem.TargetItem>,
        val count: Int
    ) : PreviewOverflowState
}
