// Stand-in for AtomicXCore's (TUIKit) completion callbacks (outside SDK, not served).
package io.trtc.tuikit.atomicxcore.api

interface CompletionHandler {
    fun onSuccess()
    fun onFailure(code: Int, desc: String)
}

interface ListResultCompletionHandler<T> {
    fun onSuccess(result: List<T>, cursor: String)
    fun onFailure(code: Int, desc: String)
}
