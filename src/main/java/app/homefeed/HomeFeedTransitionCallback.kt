/*
 * Delivers an item's transition target asynchronously, possibly null, and holds an end listener.
 */
package app.homefeed

interface HomeFeedTransitionCallback {
    fun requestTarget(itemId: String, onReady: (HomeFeedItemTransitionTarget?) -> Unit)
    fun setEndListener(listener: (() -> Unit)?)
    fun clear()
}
