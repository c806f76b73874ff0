/*
 * Calls UserViewModel.updateLayout on every layout change of the view it is attached to, ignoring
 * all new and old bounds. The two IntRefs are shared with the caller, so updates persist across
 * calls.
 */
package com.dx.show.app.viewmodel

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.internal.Ref

class ConstraintLayoutChangeListener(
    private val layout: ConstraintLayout,
    private val firstRef: Ref.IntRef,
    private val secondRef: Ref.IntRef,
    private val viewModel: UserViewModel
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // The bounds arguments are unused; updateLayout works from the layout and the refs alone.
        UserViewModel.updateLayout(layout, firstRef, secondRef, viewModel)
    }
}
