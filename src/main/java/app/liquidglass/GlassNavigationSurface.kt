/*
 * Draws a Box backed by the given backdrop, run through vibrancy, blur and lens refraction, then
 * overlaid with the color at GlassEffects opacity. Blur radius and refraction amount come from
 * GlassEffects as dp values and are converted to pixels.
 */
package app.liquidglass

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens
import com.kyant.backdrop.effects.vibrancy

@Composable
fun GlassNavigationSurface(
  backdrop: Backdrop,
  shape: Shape,
  effects: GlassEffects,
  color: Color,
  modifier: Modifier = Modifier,
  visible: Boolean = true,
  tinted: Boolean = false,
) {
  Box(
    modifier.drawBackdrop(
      backdrop = backdrop,
      shape = { shape },
      effects = {
        vibrancy()
        blur(effects.blurRadius.dp.toPx())
        lens(
          refractionHeight = GlassDimens.mediumSpacing.toPx(),
          refractionAmount = effects.refractionHeight.dp.toPx(),
        )
      },
      onDrawBackdrop = { drawBackdrop ->
        if (visible) {
          // This only runs when visible: the tint fill goes under the backdrop, while the surface
          // overlay below is drawn either way.
          if (tinted) {
            drawRect(color)
          }
          drawBackdrop()
        }
      },
      onDrawSurface = {
        drawRect(color.copy(alpha = effects.opacity))
      },
    )
  )
}
