package app.liquidglass

/**
 * How the home tab drives the bottom bar; only the normal mode is used.
 */
enum class HomeNavigationMode {
    NORMAL
}
