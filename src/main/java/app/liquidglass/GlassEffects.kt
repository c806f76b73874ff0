/*
 * Turns percentage settings into clamped float parameters for blur, lens refraction and surface
 * opacity, which GlassNavigationSurface reads.
 */
package app.liquidglass

class GlassEffects(
  blurStrengthPercent: Int = 20,
  refractionStrengthPercent: Int = 150,
  transparencyPercent: Int = 70,
  selectionBlurStrengthPercent: Int = 35,
  selectionRefractionStrengthPercent: Int = 115,
) {
  /**
   * Percent is clamped to 0..200, so the default 20 gives 0.2 and a blurRadius of 0.8.
   */
  val blurStrength: Float = blurStrengthPercent.coerceIn(0, 200) / 100f
  val refractionStrength: Float = refractionStrengthPercent.coerceIn(0, 200) / 100f

  val blurRadius: Float = blurStrength * 4f
  val refractionHeight: Float = refractionStrength * 24f

  /**
   * Scaled straight from the percent: the default 35 gives 3.5, and the default 115 gives 27.6.
   */
  val selectionBlurStrength: Float = selectionBlurStrengthPercent.coerceIn(0, 200) * 10f / 100f
  val selectionRefractionStrength: Float = selectionRefractionStrengthPercent.coerceIn(0, 200) * 24f / 100f

  /**
   * Clamped to 0..100, then inverted, so a transparency of 70 gives an opacity of 0.3.
   */
  val opacity: Float = 1f - (transparencyPercent.coerceIn(0, 100) / 100f)
}
