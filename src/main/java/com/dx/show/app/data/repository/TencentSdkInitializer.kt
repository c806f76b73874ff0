package com.dx.show.app.data.repository

/**
 * Puts the signed-in account's IM SDK listeners on after the IM login and takes them off when the
 * session ends: the friendship and group repositories' listeners (with their unread counts), and
 * the account's conversation lists. The message listeners of the app's screens are added and
 * removed by the screens themselves.
 */
internal object TencentSdkInitializer {
    fun registerListeners() {
        FriendRepository.registerListener()
        GroupRepository.registerListener()
    }

    fun removeAllMessageListeners() = ConversationRepository.reset()

    fun removeFriendshipListeners() = FriendRepository.reset()

    fun removeGroupListeners() = GroupRepository.resetState()
}
