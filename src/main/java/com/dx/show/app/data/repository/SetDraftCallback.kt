/*
 * Draft-saving callback whose failures are only logged, with a null description logged as empty.
 */
package com.dx.show.app.data.repository

import com.tencent.imsdk.v2.V2TIMCallback
import app.logging.CrashLogger

class SetDraftCallback : V2TIMCallback {
    override fun onError(code: Int, desc: String?) {
        CrashLogger.error("setConversationDraft failed: code=$code, desc=${desc.orEmpty()}")
    }

    override fun onSuccess() = Unit
}
