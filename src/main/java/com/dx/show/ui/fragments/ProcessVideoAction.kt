/*
 * Runs the editor's processVideo step and reports to the caller's generate listener through
 * ProcessListenerAdapter.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditer

class ProcessVideoAction(
    private val editer: TXVideoEditer,
    private val fragment: ShortVideoEditFragment
) : (TXVideoEditer.TXVideoGenerateListener) -> Unit {
    override fun invoke(listener: TXVideoEditer.TXVideoGenerateListener) {
        processVideoWith(listener)
    }

    private fun processVideoWith(listener: TXVideoEditer.TXVideoGenerateListener) {
        // The adapter is registered and the cut range set before processVideo starts; cutStartMs
        // and cutEndMs are read from the fragment at call time.
        editer.setVideoProcessListener(ProcessListenerAdapter(listener))
        editer.setCutFromTime(fragment.cutStartMs, fragment.cutEndMs)
        editer.processVideo()
    }
}
