// Stand-in for AtomicXCore's (TUIKit) login store (outside SDK, not served): the logged-in IM user.
package io.trtc.tuikit.atomicxcore.api.login

import com.tencent.imsdk.v2.V2TIMManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

data class UserProfile(val userID: String = "", val nickname: String? = null, val avatarURL: String? = null)

data class LoginState(val loginUserInfo: StateFlow<UserProfile?>)

class LoginStore private constructor() {
    private val user = MutableStateFlow<UserProfile?>(null)

    /** The IM user that is logged in, read when asked. */
    val loginState: LoginState
        get() {
            user.value = V2TIMManager.getInstance().loginUser?.takeIf { it.isNotEmpty() }?.let { UserProfile(it) }
            return LoginState(user)
        }

    companion object {
        @JvmField
        val shared = LoginStore()
    }
}
