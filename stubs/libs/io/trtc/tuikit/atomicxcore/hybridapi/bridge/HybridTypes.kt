// Stand-in for AtomicXCore's (TUIKit) hybrid API bridge (outside SDK, not served): the request, response
// and listener-key forms that a hybrid page exchanges as JSON, and the chat stores that the bridge serves.
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.contact.ContactStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationGroupStore
import io.trtc.tuikit.atomicxcore.api.conversation.ConversationListStore
import io.trtc.tuikit.atomicxcore.api.group.GroupMemberStore
import io.trtc.tuikit.atomicxcore.api.message.MessageActionStore
import io.trtc.tuikit.atomicxcore.api.message.MessageListStore
import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ContactDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationGroupDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.ConversationListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.Dispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.GroupMemberDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageActionDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.MessageListDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.dispatcher.SearchDispatcher
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

/** A call from the page: the store API's name and its arguments (`createStoreParams` names the store). */
data class HybridRequest(val api: String, val params: Map<String, Any?>? = null)

data class HybridResponse(val api: String, val code: Int, val message: String, val data: Map<String, Any?>) {
    fun toJson(): String = sharedGson.toJson(mapOf("api" to api, "code" to code, "message" to message) + data)
}

/** What a page listens to: a store's state field or listener event, for one room or none. */
data class HybridListenerKey(
    val type: String,
    val storeName: String,
    val name: String,
    val roomID: String?,
    val params: Map<String, Any?>?,
) {
    val store: String get() = storeName
}

internal object ChatHybridStores {
    val chatStoreNames = setOf(
        "ContactStore", "ConversationListStore", "ConversationGroupStore", "GroupMemberStore",
        "MessageListStore", "MessageActionStore", "SearchStore",
    )
}

/** The chat stores of the bridge: one store and one dispatcher for each distinct createStoreParams. */
internal class ChatStoreManager(private val eventEmitter: (String, String) -> Unit) {
    private val stores = mutableMapOf<String, Any>()
    private val dispatchers = mutableMapOf<String, Dispatcher>()

    private fun storeParams(raw: Any?): Map<String, Any?> =
        sharedGson.fromJson(raw as String, object : TypeToken<Map<String, Any?>>() {}.type)

    private fun storeId(params: Map<String, Any?>) = sharedGson.toJson(params.toSortedMap(reverseOrder()))

    private fun storeFor(params: Map<String, Any?>): Any = stores.getOrPut(storeId(params)) {
        val conversationID = params["conversationID"]?.toString() ?: ""
        when (params["storeName"]) {
            "ContactStore" -> ContactStore.create()
            "ConversationListStore" -> ConversationListStore()
            "ConversationGroupStore" -> ConversationGroupStore()
            "GroupMemberStore" -> GroupMemberStore.create(params["groupID"]?.toString() ?: "")
            "MessageListStore" -> MessageListStore(conversationID)
            "MessageActionStore" -> MessageActionStore(conversationID)
            else -> SearchStore.create()
        }
    }

    fun addListenerForChatStore(key: HybridListenerKey): Boolean {
        if (!isChatStoreListenerKey(key)) return false
        val params = storeParams(key.params?.get("createStoreParams"))
        val dispatcher = dispatchers.getOrPut(storeId(params)) {
            when (val store = storeFor(params)) {
                is ContactStore -> ContactDispatcher(store, key, eventEmitter)
                is ConversationListStore -> ConversationListDispatcher(store, key, eventEmitter)
                is ConversationGroupStore -> ConversationGroupDispatcher(store, key, eventEmitter)
                is GroupMemberStore -> GroupMemberDispatcher(store, key, eventEmitter)
                is MessageListStore -> MessageListDispatcher(store, key, eventEmitter)
                is MessageActionStore -> MessageActionDispatcher(store, key, eventEmitter)
                else -> SearchDispatcher(store as SearchStore, key, eventEmitter)
            }
        }
        dispatcher.addListener(key)
        return true
    }

    fun removeListenerForChatStore(key: HybridListenerKey): Boolean {
        if (!isChatStoreListenerKey(key)) return false
        val id = storeId(storeParams(key.params?.get("createStoreParams")))
        val dispatcher = dispatchers[id] ?: return true
        dispatcher.removeListener(key)
        if (!dispatcher.hasListeners()) dispatchers.remove(id)
        return true
    }

    /** Runs a chat store call; false when the request names no chat store. The answer comes through [callback]. */
    fun callChatStore(request: HybridRequest, callback: (String) -> Unit): Boolean {
        if (!isChatStoreRequest(request)) return false
        val store = storeFor(storeParams(request.params?.get("createStoreParams")))
        val args = request.params.orEmpty()
        val done = chatCompletionHandler(request, callback)
        when {
            store is ContactStore && request.api == "fetchFriendList" -> store.fetchFriendList(done)
            store is ContactStore && request.api == "fetchFriendApplicationList" -> store.fetchFriendApplicationList(done)
            store is ContactStore && request.api == "addFriend" ->
                store.addFriend(args["userID"].toString(), args["remark"] as String?, args["addWording"] as String?, done)
            store is ContactStore && request.api == "deleteFriend" -> store.deleteFriend(args["userID"].toString(), done)
            store is ContactStore && request.api == "setUserRemark" ->
                store.setUserRemark(args["userID"].toString(), args["remark"].toString(), done)
            else -> callback(chatFailure(request, -1, "unsupported api ${request.api}"))
        }
        return true
    }
}
