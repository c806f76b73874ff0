/*
 * Wraps the follow-status lookup for a key as a suspend function.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.FriendRepository

val syncFriend: suspend (String) -> Unit = { key ->
        FriendRepository.getFollowStatus(key)
    }
