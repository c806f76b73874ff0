/*
 * Builds the app's Material 3 light color scheme by reading each color role from an Android color
 * resource during composition. Several roles share one resource. colorOnPrimary feeds onPrimary,
 * onSecondary, surface, inverseOnSurface and onError. colorOnPrimaryContainer feeds
 * onPrimaryContainer, onSecondaryContainer, onTertiary, onTertiaryContainer, onBackground,
 * onSurface and inverseSurface. Editing one of these resources recolors every role mapped to it.
 */
package theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import app.resources.ColorIds

/**
 * This must run inside composition because colorResource reads the current resources there. The
 * scheme is built anew on each call and is not remembered.
 */
@Composable
fun projectLightColorScheme(): ColorScheme {
    // Roles not passed to lightColorScheme keep its defaults, and surfaceTint takes the same
    // resource as primary.
    return lightColorScheme(
        primary = colorResource(ColorIds.colorPrimary),
        onPrimary = colorResource(ColorIds.colorOnPrimary),
        primaryContainer = colorResource(ColorIds.colorPrimaryContainer),
        onPrimaryContainer = colorResource(ColorIds.colorOnPrimaryContainer),
        inversePrimary = colorResource(ColorIds.colorInversePrimary),
        secondary = colorResource(ColorIds.colorSecondary),
        onSecondary = colorResource(ColorIds.colorOnPrimary),
        secondaryContainer = colorResource(ColorIds.colorSecondaryContainer),
        onSecondaryContainer = colorResource(ColorIds.colorOnPrimaryContainer),
        tertiary = colorResource(ColorIds.colorTertiary),
        onTertiary = colorResource(ColorIds.colorOnPrimaryContainer),
        tertiaryContainer = colorResource(ColorIds.colorTertiaryContainer),
        onTertiaryContainer = colorResource(ColorIds.colorOnPrimaryContainer),
        background = colorResource(ColorIds.colorBackground),
        onBackground = colorResource(ColorIds.colorOnPrimaryContainer),
        surface = colorResource(ColorIds.colorOnPrimary),
        onSurface = colorResource(ColorIds.colorOnPrimaryContainer),
        surfaceVariant = colorResource(ColorIds.colorSurfaceVariant),
        onSurfaceVariant = colorResource(ColorIds.colorOnSurfaceVariant),
        surfaceTint = colorResource(ColorIds.colorPrimary),
        inverseSurface = colorResource(ColorIds.colorOnPrimaryContainer),
        inverseOnSurface = colorResource(ColorIds.colorOnPrimary),
        error = colorResource(ColorIds.colorError),
        onError = colorResource(ColorIds.colorOnPrimary),
        errorContainer = colorResource(ColorIds.colorErrorContainer),
        onErrorContainer = colorResource(ColorIds.colorOnErrorContainer),
        outline = colorResource(ColorIds.colorOutline),
        outlineVariant = colorResource(ColorIds.colorOutlineVariant),
        scrim = colorResource(ColorIds.colorScrim)
    )
}
