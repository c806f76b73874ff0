/*
 * Wraps cancelling the given editor's current work as a no-argument callback.
 */
package com.dx.show.ui.fragments

import com.tencent.ugc.TXVideoEditer

class CancelProcessAction(
    private val editer: TXVideoEditer
) : () -> Unit {
    override fun invoke() {
        editer.cancel()
    }
}
