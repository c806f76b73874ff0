/*
 * Wraps content in MaterialTheme using this package's color scheme, typography and shapes, all
 * read from app resources.
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun ProjectTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = projectLightColorScheme(),
        typography = projectTypography(),
        shapes = projectShapes(),
        content = content
    )
}
