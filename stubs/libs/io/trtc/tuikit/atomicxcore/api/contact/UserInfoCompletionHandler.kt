// Stand-in for AtomicXCore's (TUIKit) user-info callback (outside SDK, not served).
package io.trtc.tuikit.atomicxcore.api.contact

interface UserInfoCompletionHandler {
    fun onSuccess(users: List<ContactInfo>)
    fun onFailure(code: Int, desc: String)
}
