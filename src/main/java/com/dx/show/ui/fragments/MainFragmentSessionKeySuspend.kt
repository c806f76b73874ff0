/*
 * Combine transform that maps the login result to its session account key, or to an empty key when
 * logged out; the change value only triggers a new computation.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.sessionAccountKey

class MainFragmentSessionKeySuspend : suspend (Long, LoginResult?) -> String {
    override suspend fun invoke(p1: Long, p2: LoginResult?): String {
        return p2?.sessionAccountKey() ?: ""
    }
}
