package com.dx.show.app.core.util

import model.FeedModels

/**
 * Either a single target item, or a preview list with its own count.
 */
interface PreviewOverflowState {
    data class Target(
        val item: FeedModels.TargetItem
    ) : PreviewOverflowState

    data class Overflow(
        val previews: List<FeedModels.TargetItem>,
        val count: Int
    ) : PreviewOverflowState
}
