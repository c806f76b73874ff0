/*
 * Starts an export of the editor's video to a file fixed at construction, using the caller's
 * generate listener.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditer
import java.io.File

class GenerateVideoAction(
    private val editer: TXVideoEditer,
    private val file: File
) : (TXVideoEditer.TXVideoGenerateListener) -> Unit {
    override fun invoke(listener: TXVideoEditer.TXVideoGenerateListener) {
        generateVideoWith(listener)
    }

    private fun generateVideoWith(listener: TXVideoEditer.TXVideoGenerateListener) {
        // The listener is registered before generateVideo starts, so callbacks from this run reach
        // it.
        editer.setVideoGenerateListener(listener)
        editer.generateVideo(4, file.absolutePath)
    }
}
