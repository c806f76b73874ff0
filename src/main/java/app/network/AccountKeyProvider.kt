/*
 * Supplies the logged-in session's account key, or null when no login result is held.
 */
package app.network

import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager

object AccountKeyProvider : () -> String? {
    override fun invoke(): String? {
        return AuthSessionManager.loginResult?.sessionAccountKey()
    }
}
