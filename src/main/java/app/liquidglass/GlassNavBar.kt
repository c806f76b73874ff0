package app.liquidglass

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.kyant.backdrop.Backdrop
import com.kyant.backdrop.drawBackdrop
import com.kyant.backdrop.effects.blur
import com.kyant.backdrop.effects.lens

/**
 * The selection lens of a glass tab bar of [itemCount] equal tabs: a glass pill over the tab at
 * [selectedPosition] (fractional while it moves), shifted by [offset]. It is drawn only while
 * [isSelected]; [isEnabled] marks a pill being dragged, which is drawn less tinted.
 */
@Composable
fun GlassNavBar(
  selectedPosition: Float,
  offset: Dp,
  backdrop: Backdrop,
  tint: Color,
  opacity: Float,
  selectionBlurStrength: Dp,
  selectionRefractionStrength: Dp,
  isSelected: Boolean,
  isEnabled: Boolean,
  itemCount: Int,
  modifier: Modifier = Modifier,
) {
  if (!isSelected || itemCount <= 0) return
  BoxWithConstraints(modifier) {
    val itemWidth = maxWidth / itemCount
    val shape = RoundedCornerShape(GlassDimens.halfSize)
    Box(
      Modifier.offset(x = itemWidth * selectedPosition + offset)
        .width(itemWidth)
        .fillMaxHeight()
        .drawBackdrop(
          backdrop = backdrop,
          shape = { shape },
          effects = {
            blur(selectionBlurStrength.toPx())
            lens(
              refractionHeight = GlassDimens.mediumSpacing.toPx(),
              refractionAmount = selectionRefractionStrength.toPx(),
            )
          },
          onDrawSurface = {
            drawRect(tint.copy(alpha = if (isEnabled) opacity / 2f else opacity))
          },
        )
    )
  }
}
