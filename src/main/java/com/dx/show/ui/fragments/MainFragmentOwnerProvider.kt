/*
 * Calls the wrapped provider and casts the result to ViewModelStoreOwner, so a result of any other
 * type throws ClassCastException.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.ViewModelStoreOwner

class MainFragmentOwnerProvider(
    private val provider: Function0<*>
) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner =
        provider() as ViewModelStoreOwner
}
