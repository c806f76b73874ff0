package com.dx.show.app.data.repository

/**
 * Puts the signed-in account's IM SDK listeners on after the IM login and takes them off when the
 * session ends. None is registered through here yet: the message listeners of the app's screens
 * are added and removed by the screens themselves, and the friendship and group repositories
 * (FriendRepository.registerListener/reset, GroupRepository.registerListener/resetState) are not
 * in the build yet.
 */
internal object TencentSdkInitializer {
    fun registerListeners() = Unit

    fun removeAllMessageListeners() = Unit

    fun removeFriendshipListeners() = Unit

    fun removeGroupListeners() = Unit
}
