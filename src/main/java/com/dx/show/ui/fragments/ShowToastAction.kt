/*
 * Asks the fragment to show its retry dialog with the withdrawal message.
 */
package com.dx.show.ui.fragments

import app.resources.StringIds

class ShowToastAction(
    private val fragment: WalletFragment
) : () -> Unit {
    override fun invoke() {
        fragment.showRetryDialog(StringIds.withdrawalMessage)
    }
}
