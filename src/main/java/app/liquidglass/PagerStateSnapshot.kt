/*
 * Reads the pager's current page and whether scrolling is in progress, returning both as one pair.
 */
package app.liquidglass

import androidx.compose.foundation.pager.PagerState

private class PagerStateSnapshot(
    private val pagerState: PagerState
) : () -> Pair<Int, Boolean> {
    override fun invoke(): Pair<Int, Boolean> {
        return pagerState.currentPage to pagerState.isScrollInProgress
    }
}
