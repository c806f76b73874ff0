/*
 * Handles a tap on the delete entry of a popup menu. It closes the popup first, then asks the
 * fragment to show a confirmation alert built from the delete-video title and confirm message. The
 * feed item is removed through the fragment's FeedDetailViewModel only from the alert's callback,
 * by the item's id.
 */
package com.dx.show.ui.fragments

import android.view.View
import android.widget.PopupWindow
import com.dx.show.app.model.FeedVideoItem
import com.dx.show.app.viewmodel.FeedDetailViewModel
import app.resources.StringIds as Strings

class DeleteMenuClickListener(
    private val popupWindow: PopupWindow,
    private val fragment: FeedDetailFragment,
    private val item: FeedVideoItem
) : View.OnClickListener {

    override fun onClick(v: View) {
        popupWindow.dismiss()
        val title = fragment.getString(Strings.delete_video)
        val message = fragment.getString(Strings.delete_feed_confirm)
        fragment.showAlert(title, message) {
            (fragment.getViewModel() as FeedDetailViewModel).deleteItem(item.id)
        }
    }
}
