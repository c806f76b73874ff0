package insets

/** Whether the keyboard is shown and how tall it is, in pixels. */
data class ImeInsets(
    val visible: Boolean = false,
    val height: Int = 0,
) {
    val isVisible: Boolean get() = visible
}
