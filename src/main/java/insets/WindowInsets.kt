package insets

/**
 * The system bars' insets as BaseActivity publishes them: status bar at [top], navigation bar at
 * the bottom, and whether they have been measured yet.
 */
data class WindowInsets(
    val top: Int = 0,
    val navigationBar: Int = 0,
    val left: Int = 0,
    val right: Int = 0,
    val isReady: Boolean = false,
) {
    val bottom: Int get() = navigationBar
    val statusBarHeight: Int get() = top
    val navigationBarHeight: Int get() = navigationBar

    fun statusBarHeight(): Int = top
    fun navigationBarHeight(): Int = navigationBar
}
