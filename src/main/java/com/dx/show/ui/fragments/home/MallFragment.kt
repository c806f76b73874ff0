/*
 * A mall tab placeholder that shows the mall string resource as its only text.
 */
package com.dx.show.ui.fragments.home

import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.R

/** 商城占位页。 */
class MallFragment : HomeTabPlaceholderFragment<BaseViewModel>() {

    override val placeholderText: CharSequence get() = getString(R.string.mall)
}
