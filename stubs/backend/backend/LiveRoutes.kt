/*
 * Backend stand-in, /show-live/live/room (app.network.LiveRoomEndpoints): live rooms created, prepared,
 * listed, joined (viewer sessions with heartbeats), managed (mute, block) and finished, over in-memory state.
 * Mutes, unmutes, blocks, the end and each viewer's entry are posted into the room's chat group as the server's
 * system messages (LiveMessageParser's form: version 1, type 5), through the IM stand-in (IMServerApi).
 * No stream server stands behind it: a room turns LIVING only by [LiveState.room]'s status being set (as the
 * stream's arrival would), and IM history stays in the IM stand-in, so recent messages are empty. A new room's
 * chat group is opened in the IM stand-in (IMServerApi), as the real server opens it on the IM service.
 */
package backend

import com.google.gson.JsonObject
import com.tencent.imsdk.v2.IMServerApi
import java.time.LocalDateTime
import java.util.UUID
import java.util.WeakHashMap

/** Live room statuses, as app LiveRoomStatus numbers them. */
object LiveStatus {
    const val CREATED = 0
    const val PREPARING = 1
    const val LIVING = 2
    const val INTERRUPTED = 3
    const val FINISHED = 4
    const val BANNED = 5
}

class LiveRoom(val id: Long, val anchor: User, val title: String, val coverUrl: String, val description: String) {
    var status = LiveStatus.CREATED
    val groupId = "live_$id"
    val streamName = "stream_$id"
    val createTime = now()
    var startTime: String? = null
    var endTime: String? = null
    var viewCount = 0L
    val uniqueViewers = HashSet<Long>()
    var peakOnline = 0L
    /** Open viewer sessions: session id to user id. */
    val sessions = LinkedHashMap<String, Long>()
    val muted = HashSet<Long>()

    val online: Long get() = sessions.values.toSet().size.toLong()
    val playable: Boolean get() = status == LiveStatus.LIVING || status == LiveStatus.INTERRUPTED
    val active: Boolean get() = status != LiveStatus.FINISHED && status != LiveStatus.BANNED
}

class LiveState {
    private var nextRoomId = 880001L
    val rooms = LinkedHashMap<Long, LiveRoom>()
    /** Viewers each anchor has blocked, with the time of the block. */
    val blocked = HashMap<Long, LinkedHashMap<Long, String>>()

    fun room(id: Long): LiveRoom? = rooms[id]

    fun create(anchor: User, title: String, coverUrl: String, description: String): LiveRoom =
        LiveRoom(nextRoomId++, anchor, title, coverUrl, description).also { rooms[it.id] = it }
}

private fun now(): String = LocalDateTime.now().withNano(0).toString().replace('T', ' ')

object LiveRoutes {
    private const val BASE = "/show-live/live/room"
    private const val SESSION_ACTIVE = 1
    private const val SESSION_ENDED = 2
    private val states = WeakHashMap<BackendState, LiveState>()

    /** The live state kept for [state]'s server. */
    fun state(state: BackendState): LiveState = synchronized(states) { states.getOrPut(state) { LiveState() } }

    fun register(r: Router) {
        r.post(BASE) { c ->
            val me = c.user()
            val title = c.required("title")
            if (title.length > 100) fail("直播标题最多 100 个字符")
            live(c) {
                if (rooms.values.any { it.anchor.id == me.id && it.active }) fail("你还有未结束的直播间")
                val room = create(me, title, c.param("coverUrl").orEmpty(), c.param("description").orEmpty())
                // The room's chat group is opened on the IM service, as the app's server does through its REST API.
                IMServerApi.createGroup("AVChatRoom", room.groupId, me.id.toString(), title)
                room(room, c)
            }
        }

        r.get("$BASE/anchor/current") { c ->
            val me = c.user()
            live(c) { rooms.values.lastOrNull { it.anchor.id == me.id && it.active }?.let { room(it, c) } ?: Unit }
        }

        r.get("$BASE/page") { c ->
            val me = c.user()
            live(c) { page(c, rooms.values.filter { it.playable }.reversed()) { room(it, c) } }
        }

        r.get("$BASE/anchor/blocked-viewers") { c ->
            val me = c.user()
            live(c) {
                page(c, blocked[me.id].orEmpty().entries.toList()) { (userId, time) -> viewer(c, userId, blocked = true, blockTime = time) }
            }
        }

        r.get("$BASE/*") { c ->
            val me = c.user()
            live(c) {
                val room = roomOf(c)
                when (c.tail.getOrNull(1)) {
                    null -> room(room, c)
                    "status" -> room.status
                    "play-url" -> play(room)
                    "messages" -> emptyList<Any>()
                    "viewer-previews" -> JsonObject().apply {
                        addProperty("onlineCount", room.online)
                        addProperty("outsideOnlineCount", 0)
                        addProperty("roomOnlineCount", room.online)
                        add("viewerPreviews", BackendServer.gson.toJsonTree(previews(c, room)))
                    }
                    "viewer-page" -> page(c, room.sessions.values.distinct(), c.param("pageIndex")) { viewer(c, it, muted = it in room.muted) }
                    "viewers" -> page(c, room.sessions.values.distinct()) { viewer(c, it, muted = it in room.muted) }
                    else -> fail("no route", 404)
                }
            }
        }

        r.post("$BASE/*") { c ->
            val me = c.user()
            live(c) {
                val room = roomOf(c)
                when (c.tail.drop(1).joinToString("/")) {
                    "prepare" -> {
                        anchorOnly(room, me)
                        if (!room.active) fail("直播已结束")
                        if (room.status == LiveStatus.CREATED) room.status = LiveStatus.PREPARING
                        JsonObject().apply {
                            add("room", room(room, c))
                            add("push", BackendServer.gson.toJsonTree(mapOf("rtmpUrl" to "rtmp://push.live.example/live/${room.streamName}")))
                            addProperty("imGroupId", room.groupId)
                        }
                    }
                    "join" -> {
                        if (blocked[room.anchor.id]?.containsKey(me.id) == true) fail("你已被主播限制进入直播间")
                        val sessionId = UUID.randomUUID().toString()
                        if (room.playable) {
                            room.sessions[sessionId] = me.id
                            room.viewCount++
                            room.uniqueViewers += me.id
                            room.peakOnline = maxOf(room.peakOnline, room.online)
                            post(room, 8, payload = JsonObject().apply {
                                addProperty("userId", me.id.toString())
                                addProperty("nickname", me.nickname)
                                addProperty("avatar", me.avatar)
                                addProperty("onlineCount", room.online)
                                addProperty("roomOnlineCount", room.online)
                                addProperty("outsideOnlineCount", 0)
                            })
                        }
                        JsonObject().apply {
                            addProperty("sessionId", sessionId)
                            addProperty("watchScene", c.param("watchScene")?.toIntOrNull() ?: 2)
                            add("room", room(room, c))
                            add("play", play(room))
                            addProperty("imGroupId", room.groupId)
                            addProperty("heartbeatIntervalSeconds", 30)
                            addProperty("onlineCount", room.online)
                            addProperty("roomOnlineCount", room.online)
                        }
                    }
                    "viewer/heartbeat", "viewer/started", "viewer/scene" -> heartbeat(c, room, me, c.required("sessionId"))
                    "viewer/leave" -> {
                        val sessionId = c.required("sessionId")
                        if (room.sessions[sessionId] == me.id) room.sessions.remove(sessionId)
                        heartbeat(c, room, me, sessionId)
                    }
                    "management/mute", "management/unmute", "management/block", "management/unblock" -> {
                        anchorOnly(room, me)
                        val viewerId = c.required("viewerUserId").toLongOrNull() ?: fail("观众不存在")
                        if (viewerId == me.id) fail("不能对自己操作")
                        when (c.tail.last()) {
                            // The IM service itself refuses a muted viewer's comments until unmuted (4294967295: for good, to forbid_send_msg).
                            "mute" -> { room.muted += viewerId; IMServerApi.muteGroupMember(room.groupId, viewerId.toString(), 4294967295L); post(room, 4, viewerId, "您已被主播禁言") }
                            "unmute" -> { room.muted -= viewerId; IMServerApi.muteGroupMember(room.groupId, viewerId.toString(), 0); post(room, 5, viewerId, "您已被主播解除禁言") }
                            "block" -> {
                                blocked.getOrPut(me.id) { LinkedHashMap() }[viewerId] = now()
                                room.sessions.values.removeAll { it == viewerId }
                                post(room, 6, viewerId, "您已被主播移出直播间")
                            }
                            "unblock" -> blocked[me.id]?.remove(viewerId)
                        }
                        true
                    }
                    "finish" -> {
                        anchorOnly(room, me)
                        if (room.active) {
                            room.status = LiveStatus.FINISHED
                            room.endTime = now()
                            room.sessions.clear()
                            post(room, 3)
                        }
                        Unit
                    }
                    else -> fail("no route", 404)
                }
            }
        }
    }

    private fun <T> live(c: Call, block: LiveState.() -> T): T = state(c.state).let { synchronized(it) { it.block() } }

    private fun LiveState.roomOf(c: Call): LiveRoom =
        c.tail.firstOrNull()?.toLongOrNull()?.let(::room) ?: fail("直播间不存在")

    private fun anchorOnly(room: LiveRoom, me: User) {
        if (room.anchor.id != me.id) fail("仅主播可操作", 403)
    }

    /** A heartbeat answer: the session stays active while it is open and the room playable. */
    private fun LiveState.heartbeat(c: Call, room: LiveRoom, me: User, sessionId: String): JsonObject = JsonObject().apply {
        val open = room.sessions[sessionId] == me.id && room.playable
        addProperty("sessionId", sessionId)
        addProperty("sessionStatus", if (open) SESSION_ACTIVE else SESSION_ENDED)
        addProperty("liveStatus", room.status)
        addProperty("banReason", if (blocked[room.anchor.id]?.containsKey(me.id) == true) "你已被主播限制进入直播间" else "")
        addProperty("watchScene", c.param("watchScene")?.toIntOrNull() ?: 2)
    }

    private fun play(room: LiveRoom): JsonObject = JsonObject().apply {
        if (!room.playable) return@apply
        addProperty("flvUrl", "https://play.live.example/live/${room.streamName}.flv")
        addProperty("hlsUrl", "https://play.live.example/live/${room.streamName}.m3u8")
    }

    /** A system message of [subType] about [room] (and the user [userId], with [content] its reason) posted into the room's
     * group, as LiveMessageParser.parseSystemPayload reads it. */
    private fun post(room: LiveRoom, subType: Int, userId: Long? = null, content: String = "", payload: JsonObject? = null) {
        val message = JsonObject().apply {
            addProperty("version", 1)
            addProperty("type", 5)
            addProperty("subType", subType)
            addProperty("contentId", room.id.toString())
            addProperty("actorUserId", userId?.toString())
            addProperty("content", content)
            addProperty("timestamp", System.currentTimeMillis() / 1000)
            add("payload", payload)
        }
        IMServerApi.sendGroupCustomMessage(room.groupId, message.toString().toByteArray())
    }

    /** LiveRoomVO as the app parses it, for the asker of [c] (whether they follow the anchor). */
    private fun room(room: LiveRoom, c: Call): JsonObject = JsonObject().apply {
        addProperty("roomId", room.id.toString())
        addProperty("anchorId", room.anchor.id.toString())
        addProperty("anchorShowId", room.anchor.id.toString())
        addProperty("anchorNickname", room.anchor.nickname)
        addProperty("anchorAvatar", room.anchor.avatar)
        addProperty("following", MineRoutes.isFollowing(c.state, c.user().id, room.anchor.id))
        addProperty("title", room.title)
        addProperty("coverUrl", room.coverUrl)
        addProperty("description", room.description)
        addProperty("streamName", room.streamName)
        addProperty("groupId", room.groupId)
        addProperty("liveStatus", room.status)
        addProperty("createTime", room.createTime)
        addProperty("actualStartTime", room.startTime)
        addProperty("actualEndTime", room.endTime)
        addProperty("viewCount", room.viewCount)
        addProperty("uniqueViewerCount", room.uniqueViewers.size)
        addProperty("peakOnlineCount", room.peakOnline)
        addProperty("onlineCount", room.online)
        addProperty("roomOnlineCount", room.online)
    }

    private fun previews(c: Call, room: LiveRoom): List<JsonObject> =
        (listOf(room.anchor.id) + room.sessions.values.distinct().filter { it != room.anchor.id }).mapNotNull { id ->
            c.state.user(id)?.let { user ->
                JsonObject().apply {
                    addProperty("userId", user.id.toString())
                    addProperty("showId", user.id.toString())
                    addProperty("nickname", user.nickname)
                    addProperty("avatar", user.avatar)
                    addProperty("isAnchor", user.id == room.anchor.id)
                }
            }
        }

    private fun viewer(c: Call, userId: Long, muted: Boolean = false, blocked: Boolean = false, blockTime: String? = null) = JsonObject().apply {
        val user = c.state.user(userId)
        addProperty("userId", userId.toString())
        addProperty("showId", userId.toString())
        addProperty("nickname", user?.nickname.orEmpty())
        addProperty("avatar", user?.avatar)
        addProperty("muted", muted)
        addProperty("blocked", blocked)
        addProperty("blockTime", blockTime)
    }

    /** One page ("current" and "size", or the given 1-based page index with 20 a page). */
    private fun <T> page(c: Call, all: List<T>, pageIndex: String? = null, map: (T) -> Any): JsonObject {
        val current = (pageIndex ?: c.param("current"))?.toLongOrNull()?.coerceAtLeast(1) ?: 1
        val size = c.param("size")?.toLongOrNull()?.coerceIn(1, 100) ?: 20
        return JsonObject().apply {
            add("records", BackendServer.gson.toJsonTree(all.drop(((current - 1) * size).toInt()).take(size.toInt()).map(map)))
            addProperty("current", current)
            addProperty("size", size)
            addProperty("total", all.size)
            addProperty("pages", (all.size + size - 1) / size)
        }
    }
}
