/*
 * Casts whatever `ownerProvider` returns to `ViewModelStoreOwner`. The cast throws on null or on a
 * value that is not an owner.
 */
package com.dx.show.ui.fragments.home

import androidx.lifecycle.ViewModelStoreOwner

internal class StoreOwnerProvider(
    private val ownerProvider: () -> Any?,
) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner =
        ownerProvider.invoke() as ViewModelStoreOwner
}
