/*
 * Click handler that closes the given dialog first, then asks the fragment to submit the order.
 */
package com.dx.show.ui.fragments.home

import android.app.Dialog
import android.view.View

class DialogDismissAndRefreshListener(
    private val dialog: Dialog,
    private val fragment: LifeFlightOrderFragment,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.dismiss()
        fragment.callSubmitOrder()
    }
}
