/*
 * Detaches both the process listener and the thumbnail listener from the given editor, setting
 * each to null.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditer

class ClearProcessListenersAction(
    private val editer: TXVideoEditer
) : () -> Unit {
    override fun invoke() {
        editer.setVideoProcessListener(null)
        editer.setThumbnailListener(null)
    }
}
