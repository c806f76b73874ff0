/*
 * Turns five corner-radius dimension resources into the Material Shapes scale. Each size is a
 * RoundedCornerShape with the same radius on every corner.
 */
package theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.dimensionResource
import app.resources.DimenIds

@Composable
fun projectShapes(): Shapes {
    val cornerExtraSmallValue = dimensionResource(DimenIds.cornerExtraSmall)
    val cornerSmallValue = dimensionResource(DimenIds.cornerSmall)
    val cornerMediumValue = dimensionResource(DimenIds.cornerSmall)
    val cornerLargeValue = dimensionResource(DimenIds.cornerLarge)
    val cornerExtraLargeValue = dimensionResource(DimenIds.cornerExtraLarge)
    // Keyed on the resolved radii, so recompositions reuse the same Shapes object and rebuild it
    // only when a radius value changes, for example after a configuration change.
    return remember(cornerExtraSmallValue, cornerSmallValue, cornerMediumValue, cornerLargeValue, cornerExtraLargeValue) {
        Shapes(
            extraSmall = RoundedCornerShape(cornerExtraSmallValue),
            small = RoundedCornerShape(cornerSmallValue),
            medium = RoundedCornerShape(cornerMediumValue),
            large = RoundedCornerShape(cornerLargeValue),
            extraLarge = RoundedCornerShape(cornerExtraLargeValue)
        )
    }
}
