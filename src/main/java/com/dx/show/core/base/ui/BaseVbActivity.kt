/*
 * Builds the activity's content view from a ViewBinding instead of a layout id (getLayoutId
 * returns 0). createContentView creates the binding through the overridable createBinding, runs
 * BackgroundLibrary.inject, then returns the binding's root.
 */
package com.dx.show.core.base.ui

import android.view.View
import androidx.viewbinding.ViewBinding
import app.emptyui.EmptyUiHost
import app.logging.inflateActivityBinding
import com.dx.show.core.base.vm.BaseViewModel
import com.noober.background.BackgroundLibrary

abstract class BaseVbActivity<VM : BaseViewModel, VB : ViewBinding> : BaseVmActivity<VM>(), EmptyUiHost {

    override fun getLayoutId(): Int = 0

    lateinit var mBind: VB

    val binding: VB get() = mBind

    override fun createContentView(): View? {
        // mBind must be assigned here, because reading binding or mBind before this point throws.
        mBind = createBinding()
        BackgroundLibrary.inject(this)
        return mBind.root
    }

    /**
     * 子类重写此方法创建binding
     */
    open fun createBinding(): VB {
        return inflateActivityBinding(this)
    }
}
