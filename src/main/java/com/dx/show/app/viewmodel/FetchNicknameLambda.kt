/*
 * Looks up a user's nickname, trimmed, yielding an empty string when it is missing or the lookup
 * fails.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.UserRepository
import app.logging.CrashLogger
import java.util.concurrent.CancellationException

class FetchNicknameLambda(private val userId: String) {
    suspend operator fun invoke(): String {
        return runCatching { UserRepository.getUserInfo(userId).nickname.orEmpty().trim() }.getOrElse {
            // Cancellation still propagates.
            if (it is CancellationException) throw it
            CrashLogger.error(it)
            ""
        }
    }
}
