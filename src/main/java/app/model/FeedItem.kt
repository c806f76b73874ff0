/*
 * Feed entries are either section titles or keyed short-drama content; `when` over FeedItem can be
 * exhaustive.
 */
package app.model

sealed class FeedItem {
    data class Section(val title: String) : FeedItem()

    data class Content(
        val recordKey: String,
        val item: ShortDramaItem
    ) : FeedItem()
}
