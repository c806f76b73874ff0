/*
 * Builds a phone-number change request as a SharedFlow of LoadResult through requestAsFlow. Its
 * block passes the new phone code, the new number and the verification code to
 * UserRepository.changePhone.
 */
package com.dx.show.app.viewmodel

import app.result.LoadResult
import app.result.requestAsFlow
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow

class ChangePhoneViewModel : BaseViewModel() {

    /**
     * 换绑新手机号
     */
    fun requestPhoneChange(newPhoneCode: String, newPhone: String, code: String): SharedFlow<LoadResult<Boolean>> =
        requestAsFlow<Boolean> {
            setType(1)
            setBlock {
                UserRepository.changePhone(newPhoneCode, newPhone, code)
            }
        }
}
