/*
 * Callbacks for showing a message, closing comments and reporting comment counts.
 */
package app.ui.common

interface FeedActionListener {

    fun showMessage(message: String)

    fun dismissCommentPanel()

    fun onCommentCountChanged(noteId: String, commentCount: Int)
}
