/*
 * Status-bar style holding only icon darkness; value equality lets the controller skip repeat
 * updates.
 */
package app.ui.state

data class StatusBarIconStyle(
    val darkIcons: Boolean
)
