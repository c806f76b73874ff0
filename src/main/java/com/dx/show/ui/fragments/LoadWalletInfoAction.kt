/*
 * Loads the wallet through the fragment's view model and toasts whether it worked, treating a null
 * wallet as the failure case.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.entities.WalletVO
import app.resources.StringIds
import app.toast.ToastHelper

class LoadWalletInfoAction(
    private val fragment: WalletFragment
) : suspend () -> Unit {
    override suspend fun invoke() {
        val wallet: WalletVO? = fragment.viewModel.loadWallet()
        // Fragment.getString needs the fragment attached when the load returns, or it throws.
        ToastHelper.showToast(
            fragment.getString(
                if (wallet != null) {
                    StringIds.walletLoaded
                } else {
                    StringIds.walletLoadFailed
                }
            )
        )
    }
}
