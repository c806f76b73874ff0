/*
 * Home tab that shows only a placeholder, with its text taken from a string resource.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.core.base.vm.BaseViewModel
import app.resources.ResourceIds2

class ShortVideoFragment : HomeTabPlaceholderFragment<BaseViewModel>() {
    override val placeholderText: CharSequence
        get() = getString(ResourceIds2.shortVideoTabText)
}
