/*
 * Keeps the user's info in a StateFlow and runs WeChat unbinding behind a single-flight flag.
 * userInfoResult fetches the info and stores it in _userInfo. startUnbind sets isUnbinding before
 * it builds the request, clears the cached WeChat fields on success, and resets the flag in a
 * finally block.
 */
package com.dx.show.app.viewmodel

import app.init.ApplicationHolder
import com.dx.show.app.data.repository.AppUserInfo
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.result.RequestResult
import app.result.requestAsFlow
import app.resources.StringIds as UiStrings

class AccountSecurityViewModel(
    private val fetchUserInfo: suspend () -> AppUserInfo? = { UserRepository.getUserInfo() },
    private val unbindLogin: suspend () -> Boolean = UserRepository::unbindWechat
) : BaseViewModel() {

    private val _userInfo = MutableStateFlow<AppUserInfo?>(null)
    val userInfo: StateFlow<AppUserInfo?> = _userInfo.asStateFlow()
    private val isUnbinding = MutableStateFlow(false)
    val unbinding: StateFlow<Boolean> = isUnbinding.asStateFlow()

    fun userInfoResult(): SharedFlow<RequestResult<AppUserInfo?>> {
        return requestAsFlow {
            setBlock {
                // also stores the fetched value, null included, in _userInfo before it becomes the
                // request result.
                fetchUserInfo().also { info ->
                    _userInfo.value = info
                }
            }
        }
    }

    fun startUnbind(): SharedFlow<RequestResult<Boolean>>? {
        // compareAndSet lets only one unbind through at a time: while isUnbinding is still true,
        // the call returns null and builds no request.
        if (!isUnbinding.compareAndSet(false, true)) {
            return null
        }
        return requestAsFlow {
            type = 1
            tag = ApplicationHolder.getApplication().getString(UiStrings.unbindingMessage)
            setBlock {
                try {
                    val success = unbindLogin()
                    if (success) {
                        // Clear the WeChat binding on the cached user info
                        _userInfo.update { current ->
                            current?.copy(wechatAvatar = null, wechatNickname = null, wechatBound = false)
                        }
                    }
                    success
                } finally {
                    // Runs whether unbindLogin returns or throws, so a failed attempt does not
                    // leave later calls returning null.
                    isUnbinding.value = false
                }
            }
        }
    }
}
