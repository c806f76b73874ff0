/*
 * Dismisses the fragment's loading indicator through the dismissFragmentLoading extension.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.dismissFragmentLoading

class ShowDialogAction(
    private val fragment: WalletFragment
) : () -> Unit {
    override fun invoke() {
        fragment.dismissFragmentLoading()
    }
}
