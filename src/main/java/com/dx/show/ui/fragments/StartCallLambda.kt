/*
 * Starts a call with the given media type, then closes the call dialog.
 */
package com.dx.show.ui.fragments

import com.tencent.cloud.tuikit.engine.call.TUICallDefine

class StartCallLambda(
    private val fragment: ConversationMessageFragment,
    private val mediaType: TUICallDefine.MediaType,
) : () -> Unit {
    override fun invoke() {
        fragment.startCall(mediaType)
        fragment.dismissCallDialog()
    }
}
