/*
 * Immutable value pairing an integer id with a title; equality compares both.
 */
package app.model

data class FeedGiftTabItem(
    val id: Int,
    val title: String
)
