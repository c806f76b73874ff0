/*
 * Popup item click handler that closes the popup window before calling the fragment's
 * onReportClick.
 */
package com.dx.show.ui.fragments

import android.view.View
import android.widget.PopupWindow

class DismissAndShowCommentAction(
    private val window: PopupWindow,
    private val fragment: SocialDetailFragment,
) : (View) -> Unit {
    override fun invoke(p0: View) {
        window.dismiss()
        fragment.onReportClick()
    }
}
