/*
 * Fits forward targets into one row, showing all of them when expanded or when they fit, else as
 * many as fit beside one overflow entry.
 */
package com.dx.show.app.core.util

import app.model.ForwardListItem
import kotlin.math.max

fun buildItems(
    targets: List<ForwardListItem.TargetItem>,
    availableWidth: Int,
    targetWidth: Int,
    overflowWidth: Int,
    expanded: Boolean
): List<PreviewOverflowState> {
    if (targets.isEmpty() || availableWidth <= 0 || targetWidth <= 0) return emptyList()
    if (expanded || targets.size.toLong() * targetWidth <= availableWidth) {
        return targets.map { PreviewOverflowState.Target(it) }
    }
    // E.g. width 300, overflow 60 and target 80 give 3 visible; capping at lastIndex keeps at
    // least one target hidden.
    val visibleCount = ((availableWidth - max(overflowWidth, 0)).coerceAtLeast(0) / targetWidth)
        .coerceAtMost(targets.lastIndex)
    val overflowTargets = targets.drop(visibleCount)
    return targets.take(visibleCount).map { PreviewOverflowState.Target(it) } +
        PreviewOverflowState.Overflow(
            previews = overflowTargets.take(3),
            count = overflowTargets.size
        )
}
