/*
 * Integer value paired with its display text for one wheel entry.
 */
package app.ui.common

data class WheelItem(
    val value: Int,
    val text: String
)
