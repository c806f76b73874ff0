// Stand-in for AtomicXCore's (TUIKit) contact store (outside SDK, not served): friends and friend
// requests through the IM SDK (here its in-memory stand-in); the blacklist and message options are refused.
package io.trtc.tuikit.atomicxcore.impl.contact

import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMFriendAddApplication
import com.tencent.imsdk.v2.V2TIMFriendApplication
import com.tencent.imsdk.v2.V2TIMFriendApplicationResult
import com.tencent.imsdk.v2.V2TIMFriendInfo
import com.tencent.imsdk.v2.V2TIMFriendOperationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.contact.ContactInfo
import io.trtc.tuikit.atomicxcore.api.contact.ContactState
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationInfo
import io.trtc.tuikit.atomicxcore.api.contact.FriendApplicationType
import io.trtc.tuikit.atomicxcore.api.contact.UserInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.conversation.ReceiveMessageOpt
import kotlinx.coroutines.flow.MutableStateFlow

internal const val NOT_AVAILABLE = -1

internal class ContactStoreImpl : ContactStore() {
    private val friends = MutableStateFlow(emptyList<ContactInfo>())
    private val blacklist = MutableStateFlow(emptyList<ContactInfo>())
    private val applications = MutableStateFlow(emptyList<FriendApplicationInfo>())
    private val unread = MutableStateFlow(0)
    private val state = ContactState(friends, blacklist, applications, unread)
    private val im get() = V2TIMManager.getFriendshipManager()

    override fun getContactState() = state

    private fun <T> callback(completion: CompletionHandler?, done: (T) -> Unit) = object : V2TIMValueCallback<T> {
        override fun onSuccess(t: T) { done(t); completion?.onSuccess() }
        override fun onError(code: Int, desc: String) { completion?.onFailure(code, desc) }
    }

    private fun then(completion: CompletionHandler?, done: () -> Unit) = object : V2TIMCallback {
        override fun onSuccess() { done(); completion?.onSuccess() }
        override fun onError(code: Int, desc: String) { completion?.onFailure(code, desc) }
    }

    override fun fetchFriendList(completion: CompletionHandler?) {
        im.getFriendList(callback<List<V2TIMFriendInfo>>(completion) { list ->
            friends.value = list.map { f ->
                ContactInfo(f.userID, f.userProfile?.faceUrl, f.userProfile?.nickName, f.friendRemark, f.userProfile?.selfSignature, true)
            }
        })
    }

    override fun fetchUserInfo(userIDList: List<String>, completion: UserInfoCompletionHandler) {
        completion.onSuccess(friends.value.filter { it.userID in userIDList })
    }

    override fun fetchBlackList(completion: CompletionHandler?) {
        completion?.onFailure(NOT_AVAILABLE, "blacklist not available")
    }

    override fun fetchFriendApplicationList(completion: CompletionHandler?) {
        im.getFriendApplicationList(callback<V2TIMFriendApplicationResult>(completion) { r ->
            applications.value = r.friendApplicationList.map { a ->
                FriendApplicationInfo(a, a.userID, a.faceUrl, a.nickname, a.addSource, FriendApplicationType.parse(a.type), a.addWording)
            }
            unread.value = r.unreadCount
        })
    }

    override fun clearFriendApplicationUnreadCount(completion: CompletionHandler?) {
        im.setFriendApplicationRead(then(completion) { unread.value = 0 })
    }

    override fun acceptFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler?) {
        im.acceptFriendApplication(info.application, V2TIMFriendApplication.V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD,
            callback<V2TIMFriendOperationResult>(completion) { applications.value -= info })
    }

    override fun refuseFriendApplication(info: FriendApplicationInfo, completion: CompletionHandler?) {
        im.refuseFriendApplication(info.application, callback<V2TIMFriendOperationResult>(completion) { applications.value -= info })
    }

    override fun addFriend(userID: String, remark: String?, addWording: String?, completion: CompletionHandler?) {
        val application = V2TIMFriendAddApplication().apply {
            this.userID = userID; friendRemark = remark; this.addWording = addWording
        }
        im.addFriend(application, callback<V2TIMFriendOperationResult>(completion) {})
    }

    override fun deleteFriend(userID: String, completion: CompletionHandler?) {
        im.deleteFromFriendList(listOf(userID), V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH,
            callback<List<V2TIMFriendOperationResult>>(completion) { friends.value = friends.value.filterNot { it.userID == userID } })
    }

    override fun setUserRemark(userID: String, remark: String, completion: CompletionHandler?) {
        im.setFriendRemark(userID, remark, then(completion) {
            friends.value = friends.value.map { if (it.userID == userID) it.copy(remark = remark) else it }
        })
    }

    override fun setReceiveMessageOpt(userID: String, opt: ReceiveMessageOpt, completion: CompletionHandler?) {
        im.setC2CReceiveMessageOpt(listOf(userID), opt.value, then(completion) {})
    }

    override fun addToBlacklist(userID: String, completion: CompletionHandler?) {
        completion?.onFailure(NOT_AVAILABLE, "blacklist not available")
    }

    override fun removeFromBlacklist(userID: String, completion: CompletionHandler?) {
        completion?.onFailure(NOT_AVAILABLE, "blacklist not available")
    }
}
