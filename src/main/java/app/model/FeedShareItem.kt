/*
 * Describes one share option by pairing an icon resource and a label with a ShareAction.
 */
package app.model

data class FeedShareItem(
    val iconRes: Int,
    val label: String,
    val action: ShareAction
)
