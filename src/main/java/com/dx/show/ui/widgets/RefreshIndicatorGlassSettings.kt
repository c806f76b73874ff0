package com.dx.show.ui.widgets

/** 刷新指示器玻璃效果的参数。 */
data class RefreshIndicatorGlassSettings(
    /** 是否启用玻璃效果。 */
    val enabled: Boolean,
    /** 模糊程度。 */
    val blur: Int,
    /** 折射强度。 */
    val refraction: Int,
    /** 玻璃透明度。 */
    val transparency: Int,
)
