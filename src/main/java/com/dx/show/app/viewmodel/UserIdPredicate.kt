/*
 * Stateless predicate that is true when the given user id belongs to the current session user.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.AuthSessionManager

private object UserIdPredicate : (String) -> Boolean {
    override fun invoke(userId: String): Boolean = AuthSessionManager.isCurrentUser(userId)
}
