/*
 * Reads and writes the user's own allow type through FriendRepository: each call returns a new
 * request SharedFlow that carries the Int the repository returns, with type set to 1 on both.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import app.result.RequestResult
import app.result.requestAsFlow

class AppChatSettingsViewModel : BaseViewModel() {

    fun loadAllowType(): SharedFlow<RequestResult<Int>> {
        return requestAsFlow {
            type = 1
            setBlock { FriendRepository.fetchSelfAllowType() }
        }
    }

    fun updateAllowType(allowType: Int): SharedFlow<RequestResult<Int>> {
        return requestAsFlow {
            type = 1
            setBlock { FriendRepository.setAllowType(allowType) }
        }
    }
}
