/*
 * Gives every size change the same zero-length tween, ignoring start and end sizes, so the size
 * snaps to its target.
 */
package app.liquidglass

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntSize

private object TweenSizeSpec : (IntSize, IntSize) -> FiniteAnimationSpec<IntSize> {
    private fun tweenIntSize(first: IntSize, second: IntSize) =
        tween<IntSize>(durationMillis = 0)

    override fun invoke(p1: IntSize, p2: IntSize) = tweenIntSize(p1, p2)
}
