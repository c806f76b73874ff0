/*
 * Lets a generate listener take processVideo callbacks by passing completion results and progress
 * values on unchanged to the matching generate methods.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditConstants
import com.tencent.ugc.TXVideoEditer

class ProcessListenerAdapter(
    private val listener: TXVideoEditer.TXVideoGenerateListener
) : TXVideoEditer.TXVideoProcessListener {
    override fun onProcessComplete(result: TXVideoEditConstants.TXGenerateResult) {
        listener.onGenerateComplete(result)
    }

    override fun onProcessProgress(progress: Float) {
        listener.onGenerateProgress(progress)
    }
}
