/*
 * Runs loginWithSession for an existing result on the IO dispatcher, returning nothing to the
 * caller.
 */
package com.dx.show.app.viewmodel

import android.content.Context
import com.dx.show.app.data.model.entities.LoginResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loginResultIoCoroutine(
        viewModel: UserViewModel,
        context: Context,
        generation: Long,
        result: LoginResult
) {
  withContext(Dispatchers.IO) { viewModel.loginWithSession(result, context, generation) }
}
