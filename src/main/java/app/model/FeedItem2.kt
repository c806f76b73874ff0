/*
 * Feed rows: either a titled section header or a wrapped social post.
 */
package app.model

import com.dx.show.app.model.SocialPostItem

sealed class FeedItem2 {
    data class Section(val title: String) : FeedItem2()
    data class Content(val item: SocialPostItem) : FeedItem2()
}
