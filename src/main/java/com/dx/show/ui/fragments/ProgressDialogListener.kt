package com.dx.show.ui.fragments

import com.dx.show.app.core.ext.updateFragmentLoadingProgress
import com.tencent.ugc.TXVideoEditer

/**
 * Progress callback bound to one editor instance.
 */
class ProgressDialogListener(
    private val fragment: ShortVideoEditFragment,
    private val editer: TXVideoEditer
) : (Float) -> Unit {
    override fun invoke(progress: Float) {
        updateProgress(progress)
    }

    private fun updateProgress(progress: Float) {
        // Only report progress while this editor is still the active one and the view exists
        if (fragment.editor === editer && fragment.view != null) {
            // Fraction to percent, truncating: 0.375 becomes 37, and 100 appears only at 1.0.
            updateFragmentLoadingProgress(
                fragment,
                (progress * 100).toInt()
            )
        }
    }
}
