/*
 * A base tab fragment that shows placeholderText in its binding. The text is bound again on view
 * setup, on configuration changes and on resume, so an overriding getter is read afresh each time.
 */
package com.dx.show.ui.fragments.home

import android.content.res.Configuration
import android.os.Bundle
import com.dx.show.app.core.base.BaseFragment
import com.dx.show.core.base.vm.BaseViewModel
import com.dx.show.databinding.FragmentTabPlaceholderBinding

open class HomeTabPlaceholderFragment<VM : BaseViewModel> : BaseFragment<VM, FragmentTabPlaceholderBinding>() {
    open val placeholderText: CharSequence = ""

    override fun initViews(savedInstanceState: Bundle?) {
        bindText()
    }

    fun bindText() {
        // A configuration change can arrive when there is no view, and requireBinding would then
        // fail.
        if (view == null) return
        requireBinding().placeholderText.text = placeholderText
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        bindText()
    }

    override fun onResume() {
        super.onResume()
        bindText()
    }
}
