/*
 * Fills the draw area white, then draws the wrapped content over it.
 */
package app.liquidglass

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

private object WhiteBackdropDrawer : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) {
        with(scope) {
            // Must precede drawContent, or the white fill would cover the content.
            drawRect(Color.White)
            drawContent()
        }
    }
}
