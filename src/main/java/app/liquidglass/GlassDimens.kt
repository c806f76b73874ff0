/*
 * Fixed dp sizes and spacings; mediumSpacing also sets the lens refraction height.
 */
package app.liquidglass

import androidx.compose.ui.unit.dp

object GlassDimens {
    val containerSize = 56.dp
    val halfSize = 28.dp
    val smallSpacing = 12.dp
    val tinySpacing = 8.dp
    val mediumSpacing = 16.dp
}
