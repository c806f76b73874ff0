package com.dx.show.app.data.repository

/**
 * Takes the signed-in account's IM SDK listeners off when the session ends. None is registered
 * through here: the message listeners of the app's screens are removed by the screens themselves,
 * and the friendship and group repositories remove theirs in FriendRepository.reset and
 * GroupRepository.resetState.
 */
internal object TencentSdkInitializer {
    fun removeAllMessageListeners() = Unit

    fun removeFriendshipListeners() = Unit

    fun removeGroupListeners() = Unit
}
