package com.dx.show.ads

import ads.sdk.TrustAdsIdentity
import com.dx.show.app.data.model.CacheConfig
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.ChatStoreManager
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.EventManager
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridListenerKey
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import org.json.JSONArray
import org.json.JSONObject
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The vendored SDK jobs: TrustAds identity at start, and the TUIKit hybrid bridge. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class VendorJobsTest {
    private fun onMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        awaitMain(25_000) { job.isCompleted }
    }

    /** The device identity the app's start asks TrustAdsIdentity for, through the ad SDK and its service. */
    @Test fun startUpStartsTheSdkAndFixesTheHeaderIdentity() {
        val server = AdService.server
        // A fresh install whose privacy notice has been acknowledged (the SDK is never started before that).
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
        CacheConfig.trustAdsOpenId = ""
        CacheConfig.trustAdsZxId = ""
        CacheConfig.privacyNoticeAcknowledged = true
        // What App does once its start-up tasks are done.
        onMain { TrustAdsIdentity.resetIdentity() }
        val openId = TrustAdsIdentity.observeOpenId().value
        assertNotNull(openId)
        assertEquals("YOUR_TRUST_ADS_APP_KEY", server.configRequests.last().get("appKey").asString)

        // The request headers carry that OpenID from now on, kept across starts.
        var headerId: String? = null
        onMain { headerId = TrustAdsIdentity.fetchOpenId() }
        assertEquals(openId, headerId)
        assertEquals(openId, CacheConfig.requestDeviceId)
    }

    /** A hybrid page listens to the contact store's friend list and calls the store through the bridge. */
    @Test fun hybridPageListensToAndCallsTheContactStore() {
        val im = V2TIMManager.getInstance()
        // A user who takes friends without confirmation, then the page's user signed in to IM.
        onMain { im.login("friend86", "sig", null) }
        onMain { im.setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null) }
        onMain { im.login("user86", "sig", null) }
        awaitMain { im.loginUser == "user86" }

        val events = ArrayList<Pair<JSONObject, JSONObject>>()
        val emit = { id: String, payload: String -> events += JSONObject(id) to JSONObject(payload); Unit }
        val chat = ChatStoreManager(emit)
        val bridge = EventManager(chat, emit)
        val store = mapOf("createStoreParams" to """{"storeName":"ContactStore"}""")
        val friendList = HybridListenerKey("state", "ContactStore", "friendList", null, store)
        bridge.addListener(friendList)
        // The current state comes at once: no friends yet.
        assertEquals("friendList", events.single().first.getString("name"))
        assertEquals(0, events.single().second.getJSONArray("friendList").length())

        val answers = ArrayList<JSONObject>()
        chat.callChatStore(HybridRequest("addFriend", store + ("userID" to "friend86"))) { answers += JSONObject(it) }
        awaitMain { answers.size == 1 }
        chat.callChatStore(HybridRequest("fetchFriendList", store)) { answers += JSONObject(it) }
        awaitMain { answers.size == 2 }
        assertEquals(listOf(0, 0), answers.map { it.getInt("code") })
        assertEquals("{\"storeName\":\"ContactStore\"}", answers[1].getString("createStoreParams"))
        // The store's new list reaches the page as a friendList event.
        awaitMain { events.last().second.getJSONArray("friendList").length() == 1 }
        val friends: JSONArray = events.last().second.getJSONArray("friendList")
        assertEquals("friend86", friends.getJSONObject(0).getString("userID"))
        val heard = events.size

        // An api the store does not have is answered with an error; once the page stops listening, no event comes.
        chat.callChatStore(HybridRequest("fetchMoon", store)) { answers += JSONObject(it) }
        assertEquals(-1, answers[2].getInt("code"))
        bridge.removeListener(friendList)
        chat.callChatStore(HybridRequest("deleteFriend", store + ("userID" to "friend86"))) { answers += JSONObject(it) }
        awaitMain { answers.size == 4 }
        assertEquals(heard, events.size)
    }

    /** The bridge's routing: room-scoped stores need a room, each room has its own dispatcher, chat stores go to theirs. */
    @Test fun bridgeRoutesListenerKeysByStoreAndRoom() {
        val events = ArrayList<Pair<JSONObject, JSONObject>>()
        val emit = { id: String, payload: String -> events += JSONObject(id) to JSONObject(payload); Unit }
        val bridge = EventManager(ChatStoreManager(emit), emit)
        // A like-count key without a room is taken by the like store and ignored.
        bridge.addListener(HybridListenerKey("state", "LikeStore", "totalLikeCount", null, null))
        assertEquals(0, events.size)
        // With a room, its current count comes at once, for that room.
        bridge.addListener(HybridListenerKey("state", "LikeStore", "totalLikeCount", "live1", null))
        assertEquals("live1", events.single().first.getString("roomID"))
        assertEquals(0, events.single().second.getInt("totalLikeCount"))
        // A key of no known store is ignored; a chat store key reaches the chat store's dispatcher.
        bridge.addListener(HybridListenerKey("state", "NoSuchStore", "x", null, null))
        assertEquals(1, events.size)
        val search = mapOf("createStoreParams" to """{"storeName":"SearchStore"}""")
        bridge.addListener(HybridListenerKey("state", "SearchStore", "userTotalCount", null, search))
        assertEquals("userTotalCount", events.last().first.getString("name"))
        assertEquals(0, events.last().second.getInt("userTotalCount"))
    }
}
