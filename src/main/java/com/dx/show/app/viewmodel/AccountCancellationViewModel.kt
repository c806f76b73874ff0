/*
 * Exposes account cancellation as a request flow: each cancelResult call builds a new SharedFlow
 * whose block runs UserRepository.cancelAccount and reports its Boolean result.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.UserRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow
import app.result.RequestResult
import app.result.requestAsFlow

class AccountCancellationViewModel : BaseViewModel() {

    fun cancelResult(): SharedFlow<RequestResult<Boolean>> {
        return requestAsFlow {
            type = 1
            setBlock { UserRepository.cancelAccount() }
        }
    }
}
