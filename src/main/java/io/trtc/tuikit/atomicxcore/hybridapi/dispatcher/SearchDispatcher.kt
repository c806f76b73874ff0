/*
 * Bridges a search store's state to a hybrid layer by turning each of fifteen state fields into
 * named events. startObserving launches one collector per field in the inherited observerScope.
 * Each emission goes through dispatchEvent with a key copied from listenerKeyTemplate, whose name
 * equals the field name, and a single-entry map under that same name. dispatchCurrentState serves
 * one-off reads: it matches a key's name against the same fifteen names and sends that field's
 * present value. Because both paths share these name strings, a new field needs both a collector
 * and a matching branch, spelled identically.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.dispatcher

import io.trtc.tuikit.atomicxcore.api.search.SearchStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import kotlinx.coroutines.launch

/**
 * onEvent is handed straight to the Dispatcher constructor; this class never calls it directly.
 */
class SearchDispatcher(
    private val store: SearchStore,
    private val listenerKeyTemplate: HybridListenerKey,
    onEvent: (String, String) -> Unit
) : Dispatcher(onEvent) {

    /**
     * collect normally suspends for as long as its flow stays active, so a second collect in the
     * same coroutine would wait behind the first; each field therefore gets its own launch.
     */
    override fun startObserving() {
        // searchState is read once here, and every collector below keeps this same reference
        // rather than re-reading the store.
        val state = store.searchState
        observerScope.launch {
            // copy replaces only the name, so listenerKeyTemplate itself stays unchanged and every
            // event keeps its other key fields; for example, a userList emission of two users
            // sends a key named "userList" with the map {"userList" -> those two users}.
            state.userList.collect { users ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userList"), mapOf("userList" to users))
            }
        }
        observerScope.launch {
            state.userTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "userTotalCount"), mapOf("userTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreUserList.collect { hasMore ->
                dispatchEvent(listenerKeyTemplate.copy(name = "hasMoreUserList"), mapOf("hasMoreUserList" to hasMore))
            }
        }
        observerScope.launch {
            state.friendList.collect { friends ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendList"), mapOf("friendList" to friends))
            }
        }
        observerScope.launch {
            state.friendTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "friendTotalCount"), mapOf("friendTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreFriendList.collect { hasMore ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreFriendList"),
                    mapOf("hasMoreFriendList" to hasMore)
                )
            }
        }
        observerScope.launch {
            state.groupList.collect { groups ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupList"), mapOf("groupList" to groups))
            }
        }
        observerScope.launch {
            state.groupTotalCount.collect { count ->
                dispatchEvent(listenerKeyTemplate.copy(name = "groupTotalCount"), mapOf("groupTotalCount" to count))
            }
        }
        observerScope.launch {
            state.hasMoreGroupList.collect { hasMore ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreGroupList"),
                    mapOf("hasMoreGroupList" to hasMore)
                )
            }
        }
        observerScope.launch {
            state.groupMemberList.collect { groupMemberList ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "groupMemberList"),
                    mapOf("groupMemberList" to groupMemberList)
                )
            }
        }
        observerScope.launch {
            state.groupMemberTotalCount.collect { count ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "groupMemberTotalCount"),
                    mapOf("groupMemberTotalCount" to count)
                )
            }
        }
        observerScope.launch {
            state.hasMoreGroupMemberList.collect { hasMore ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreGroupMemberList"),
                    mapOf("hasMoreGroupMemberList" to hasMore)
                )
            }
        }
        // The message results, their total count and the has-more flag are collected separately,
        // so a listener may see them change as three events rather than one combined update.
        observerScope.launch {
            state.messageResults.collect { results ->
                dispatchEvent(listenerKeyTemplate.copy(name = "messageResults"), mapOf("messageResults" to results))
            }
        }
        observerScope.launch {
            state.messageResultTotalCount.collect { count ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "messageResultTotalCount"),
                    mapOf("messageResultTotalCount" to count)
                )
            }
        }
        observerScope.launch {
            state.hasMoreMessageResults.collect { hasMore ->
                dispatchEvent(
                    listenerKeyTemplate.copy(name = "hasMoreMessageResults"),
                    mapOf("hasMoreMessageResults" to hasMore)
                )
            }
        }
    }

    /**
     * Only the inherited keys collection is cleared here; nothing else is done in this method.
     */
    override fun stopObserving() {
        keys.clear()
    }

    /**
     * The current value is read at call time, so a listener can get a field's present value
     * without waiting for its next change. The caller's key is passed through unchanged, unlike
     * startObserving, which builds keys from the template.
     */
    override fun dispatchCurrentState(key: HybridListenerKey) {
        val state = store.searchState
        // This when is a statement with no else branch, so a name outside the fifteen listed sends
        // no event and raises no error; for example, "groupTotalCount" sends only
        // groupTotalCount.value.
        when (key.name) {
            "userList" -> {
                dispatchEvent(key, mapOf("userList" to state.userList.value))
            }
            "userTotalCount" -> {
                dispatchEvent(key, mapOf("userTotalCount" to state.userTotalCount.value))
            }
            "hasMoreUserList" -> {
                dispatchEvent(key, mapOf("hasMoreUserList" to state.hasMoreUserList.value))
            }
            "friendList" -> {
                dispatchEvent(key, mapOf("friendList" to state.friendList.value))
            }
            "friendTotalCount" -> {
                dispatchEvent(key, mapOf("friendTotalCount" to state.friendTotalCount.value))
            }
            "hasMoreFriendList" -> {
                dispatchEvent(key, mapOf("hasMoreFriendList" to state.hasMoreFriendList.value))
            }
            "groupList" -> {
                dispatchEvent(key, mapOf("groupList" to state.groupList.value))
            }
            "groupTotalCount" -> {
                dispatchEvent(key, mapOf("groupTotalCount" to state.groupTotalCount.value))
            }
            "hasMoreGroupList" -> {
                dispatchEvent(key, mapOf("hasMoreGroupList" to state.hasMoreGroupList.value))
            }
            "groupMemberList" -> {
                dispatchEvent(key, mapOf("groupMemberList" to state.groupMemberList.value))
            }
            "groupMemberTotalCount" -> {
                dispatchEvent(key, mapOf("groupMemberTotalCount" to state.groupMemberTotalCount.value))
            }
            "hasMoreGroupMemberList" -> {
                dispatchEvent(key, mapOf("hasMoreGroupMemberList" to state.hasMoreGroupMemberList.value))
            }
            "messageResults" -> {
                dispatchEvent(key, mapOf("messageResults" to state.messageResults.value))
            }
            "messageResultTotalCount" -> {
                dispatchEvent(key, mapOf("messageResultTotalCount" to state.messageResultTotalCount.value))
            }
            "hasMoreMessageResults" -> {
                // Each branch wraps its value in a map under the same name the key carries,
                // matching the payload shape that startObserving sends.
                dispatchEvent(key, mapOf("hasMoreMessageResults" to state.hasMoreMessageResults.value))
            }
        }
    }
}
