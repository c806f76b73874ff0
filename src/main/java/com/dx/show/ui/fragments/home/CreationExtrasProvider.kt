/*
 * Picks creation extras in this order: the explicit `extrasProvider`, then the owner's default
 * extras when the owner has a default factory, else `CreationExtras.Empty`. `ownerLazy` is only
 * resolved when no explicit provider is given.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val extrasProvider: (() -> CreationExtras)?,
    private val ownerLazy: kotlin.Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras =
        extrasProvider?.invoke()
            ?: (ownerLazy.value as? HasDefaultViewModelProviderFactory)
                ?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
}
