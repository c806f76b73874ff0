/*
 * Defines the contact API as abstract operations: fetching friends, user info, the blacklist and
 * friend applications, and changing friendships, remarks, receive options and blacklist
 * membership. Callers get an instance through create and read observable lists through
 * getContactState. Every call except fetchUserInfo takes an optional completion that defaults to
 * null.
 */
package io.trtc.tuikit.atomicxcore.api.contact

import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import io.trtc.tuikit.atomicxcore.impl.contact.ContactStoreImpl

abstract class ContactStore {

    abstract fun getContactState(): ContactState

    abstract fun fetchFriendList(completion: CompletionHandler? = null)

    /**
     * Unlike the other calls, completion has no default and is non-null, so a
     * UserInfoCompletionHandler must always be supplied.
     */
    abstract fun fetchUserInfo(userIDList: List<String>, completion: UserInfoCompletionHandler)

    abstract fun fetchBlackList(completion: CompletionHandler? = null)

    abstract fun fetchFriendApplicationList(completion: CompletionHandler? = null)

    abstract fun clearFriendApplicationUnreadCount(completion: CompletionHandler? = null)

    abstract fun acceptFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)

    abstract fun refuseFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler? = null)

    abstract fun addFriend(
        userID: String,
        remark: String? = null,
        addWording: String? = null,
        completion: CompletionHandler? = null
    )

    abstract fun deleteFriend(userID: String, completion: CompletionHandler? = null)

    abstract fun setUserRemark(userID: String, remark: String, completion: CompletionHandler? = null)

    abstract fun setReceiveMessageOpt(
        userID: String,
        opt: ReceiveMessageOpt,
        completion: CompletionHandler? = null
    )

    abstract fun addToBlacklist(userID: String, completion: CompletionHandler? = null)

    abstract fun removeFromBlacklist(userID: String, completion: CompletionHandler? = null)

    companion object {
        // Lets Java call ContactStore.create() directly; each call constructs a new
        // ContactStoreImpl.
        @JvmStatic
        fun create(): ContactStore = ContactStoreImpl()
    }
}
