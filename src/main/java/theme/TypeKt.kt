/*
 * Builds the app's Material Typography from four text-size dimension resources, all in sans-serif,
 * and supplies the px-to-sp conversion those sizes need. projectTypography reads each size through
 * textDimensionResource, then builds seven styles inside a remember block keyed on those sizes.
 */
package theme

import androidx.annotation.DimenRes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import app.resources.DimenIds

@Composable
fun projectTypography(): Typography {
    // titleMedium, bodyLarge and labelLarge all share textSizeLarge, and bodyMedium and
    // labelMedium share textSizeMedium, so changing one resource resizes every style that uses it.
    val textSizeSmall = textDimensionResource(DimenIds.textSizeSmall)
    val textSizeMedium = textDimensionResource(DimenIds.textSizeMedium)
    val textSizeLarge = textDimensionResource(DimenIds.textSizeLarge)
    val textSizeTitleLarge = textDimensionResource(DimenIds.textSizeTitleLarge)
    // The styles are rebuilt only when a resolved size changes; otherwise recomposition reuses the
    // same Typography instance.
    return remember(textSizeSmall, textSizeMedium, textSizeLarge, textSizeTitleLarge) {
        // Bold .. titleLarge
        val titleLargeStyle = TextStyle(
            fontSize = textSizeTitleLarge,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )
        // Bold .. titleMedium
        val titleMediumStyle = TextStyle(
            fontSize = textSizeLarge,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )
        // Normal .. bodyLarge
        val bodyLargeStyle = TextStyle(
            fontSize = textSizeLarge,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif
        )
        // Normal .. bodyMedium
        val bodyMediumStyle = TextStyle(
            fontSize = textSizeMedium,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif
        )
        // Normal .. bodySmall
        val bodySmallStyle = TextStyle(
            fontSize = textSizeSmall,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif
        )
        // Bold .. labelLarge
        val labelLargeStyle = TextStyle(
            fontSize = textSizeLarge,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.SansSerif
        )
        // Normal .. labelMedium
        val labelMediumStyle = TextStyle(
            fontSize = textSizeMedium,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif
        )
        // Styles not set here keep the Material defaults
        Typography(
            titleLarge = titleLargeStyle,
            titleMedium = titleMediumStyle,
            bodyLarge = bodyLargeStyle,
            bodyMedium = bodyMediumStyle,
            bodySmall = bodySmallStyle,
            labelLarge = labelLargeStyle,
            labelMedium = labelMediumStyle
        )
    }
}

/**
 * Reads a dimension resource as a TextUnit. getDimension returns pixels, and toSp divides them by
 * the current density and font scale. At density 2 and font scale 1, a 32px result becomes 16.sp.
 */
@Composable
fun textDimensionResource(@DimenRes id: Int): TextUnit {
    val value = LocalResources.current.getDimension(id)
    // An sp dimen is already scaled by getDimension, so it converts back to its declared sp value.
    // For a dp dimen, a larger font scale gives a smaller sp result, which then renders at the
    // dimen's unchanged pixel size.
    return with(LocalDensity.current) {
        value.toSp()
    }
}
