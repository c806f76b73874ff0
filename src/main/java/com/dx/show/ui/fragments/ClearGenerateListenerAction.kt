/*
 * Detaches the generate listener from the given editor by setting it to null.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditer

class ClearGenerateListenerAction(
    private val editer: TXVideoEditer
) : () -> Unit {
    override fun invoke() {
        editer.setVideoGenerateListener(null)
    }
}
