/*
 * Offers two requests for password settings as shared flows of RequestResult. One reads the phone
 * details from the stored login session, and the other sends a password reset through
 * UserRepository. The view model holds no fields, so callers collect the flow each method returns.
 */
package com.dx.show.app.viewmodel

import androidx.compose.runtime.internal.StabilityInferred
import app.result.RequestResult
import app.result.requestAsFlow
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.UserRepository
import com.dx.show.core.base.vm.BaseViewModel
import kotlinx.coroutines.flow.SharedFlow

@StabilityInferred(parameters = 0)
class PasswordSettingsViewModel : BaseViewModel() {

    fun loadAccountPhone(): SharedFlow<RequestResult<AccountPhone?>> = requestAsFlow(this) {
        // Request mode 0 for loading the account, 1 for the password change
        loadingMode(0)
        onRequest {
            val loginData = AuthSessionManager.getLoginResult()
            // The result is null when there is no login result or it has no userInfo.
            loginData?.userInfo?.let { user ->
                AccountPhone(
                    phone = user.phone,
                    phoneCode = user.phoneCode
                )
            }
        }
    }

    fun changePassword(
        phoneCode: String,
        phone: String,
        code: String,
        newPassword: String,
        confirmPassword: String
    ): SharedFlow<RequestResult<Boolean>> = requestAsFlow(this) {
        loadingMode(1)
        onRequest {
            // All five values are passed on unchanged, with no local comparison of newPassword and
            // confirmPassword.
            UserRepository.resetPassword(phoneCode, phone, code, newPassword, confirmPassword)
        }
    }
}
