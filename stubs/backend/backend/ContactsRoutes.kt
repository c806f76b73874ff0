/*
 * Backend stand-in, the contacts routes (app.network.BlockEndpoints, UserApi.search / friendDelete and
 * MessageEndpoints): the block list, user search, friend removal and the interaction messages (comments,
 * likes, platform letters, followers) of each user with their read state, over in-memory state. Messages
 * are delivered by [deliver] (the server's own events: a comment, a like, a follow, an operator's letter).
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object ContactsRoutes {
    private class ContactsState {
        /** (blocker, blocked) to the time of the block, oldest first. */
        val blocks = LinkedHashMap<Pair<Long, Long>, Long>()
        /** Each user's interaction messages, oldest first. */
        val messages = HashMap<Long, MutableList<JsonObject>>()
        var nextMessageId = 1L
    }

    private val states = java.util.WeakHashMap<BackendState, ContactsState>()

    private fun <T> contacts(state: BackendState, block: ContactsState.() -> T): T =
        synchronized(states) { states.getOrPut(state) { ContactsState() } }.let { synchronized(it) { it.block() } }

    fun register(r: Router) {
        r.get("/show-user/app-user/block/list") { c ->
            val me = c.user().id
            val blocked = contacts(c.state) { blocks.keys.filter { it.first == me }.map { it.second } }.reversed()
            val page = c.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = c.param("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            JsonArray().apply {
                blocked.drop((page - 1) * size).take(size).mapNotNull(c.state::user).forEach { user ->
                    add(JsonObject().apply {
                        addProperty("id", user.id)
                        addProperty("showId", user.id)
                        addProperty("nickname", user.nickname)
                        addProperty("avatar", user.avatar)
                        addProperty("signature", user.signature)
                        addProperty("blocked", true)
                    })
                }
            }
        }
        r.post("/show-user/app-user/block") { c ->
            val (me, target) = target(c)
            if (target == me) fail("不能拉黑自己")
            contacts(c.state) { blocks.putIfAbsent(me to target, System.currentTimeMillis()) }
            com.tencent.imsdk.v2.IMServerApi.setBlocked(me.toString(), target.toString(), true)
            true
        }
        r.post("/show-user/app-user/unblock") { c ->
            val (me, target) = target(c)
            contacts(c.state) { blocks.remove(me to target) }
            com.tencent.imsdk.v2.IMServerApi.setBlocked(me.toString(), target.toString(), false)
            true
        }
        r.get("/show-user/app-user/block/status") { c ->
            val (me, target) = target(c)
            contacts(c.state) { (me to target) in blocks }
        }

        r.post("/show-user/app-user/search") { c ->
            val me = c.user().id
            val keyword = c.param("keyword") ?: c.required("query")
            val user = keyword.toLongOrNull()?.let(c.state::user) ?: c.state.userByPhone(keyword) ?: return@post null
            JsonObject().apply {
                addProperty("id", user.id)
                addProperty("showId", user.id)
                addProperty("nickname", user.nickname)
                addProperty("avatar", user.avatar)
                addProperty("signature", user.signature)
                addProperty("blocked", contacts(c.state) { (me to user.id) in blocks })
            }
        }
        r.post("/show-user/app-user/friend/delete") { c ->
            val (me, target) = target(c)
            JsonObject().apply {
                addProperty("userId", me)
                addProperty("targetUserId", target)
                addProperty("friend", false)
            }
        }

        r.get("/show-user/interaction-message/comments") { c -> page(c, setOf(1)) }
        r.get("/show-user/interaction-message/likes") { c -> page(c, setOf(2)) }
        r.get("/show-user/interaction-message/platform") { c -> page(c, setOf(3, 4)) }
        r.get("/show-user/interaction-message/unread-count") { c ->
            val unread = mine(c).filter { it.get("isRead").asInt == 0 }
            JsonObject().apply {
                (1..4).forEach { type -> addProperty("type$type", unread.count { it.get("type").asInt == type }) }
                addProperty("total", unread.size)
            }
        }
        r.post("/show-user/interaction-message/read") { c ->
            val type = c.param("type")?.toIntOrNull()
            val ids = c.body.getAsJsonArray("aggregateIds")?.map { it.asString }?.toSet()
            val readAll = c.param("readAll")?.toBoolean() == true
            contacts(c.state) {
                val all = messages[c.user().id].orEmpty()
                all.filter { (type == null || it.get("type").asInt == type) && (readAll || ids?.contains(it.get("aggregateId").str()) == true) }
                    .forEach { it.addProperty("isRead", 1) }
                all.count { it.get("isRead").asInt == 0 && (type == null || it.get("type").asInt == type) }
            }
        }
    }

    /** Delivers an interaction message of [type] (1 comment, 2 like, 3 platform letter, 4 follower) to [userId]. */
    fun deliver(state: BackendState, userId: Long, type: Int, fields: JsonObject = JsonObject()): JsonObject = contacts(state) {
        val id = nextMessageId++
        fields.deepCopy().apply {
            addProperty("id", id.toString())
            if (!has("aggregateId")) addProperty("aggregateId", "agg-$id")
            addProperty("type", type)
            if (!has("subType")) addProperty("subType", 0)
            addProperty("isRead", 0)
            addProperty("notifyTime", System.currentTimeMillis().toString())
        }.also { messages.getOrPut(userId) { ArrayList() } += it }
    }

    private fun target(c: Call): Pair<Long, Long> {
        val target = c.required("targetUserId").toLongOrNull() ?: fail("用户信息异常")
        c.state.user(target) ?: fail("用户不存在")
        return c.user().id to target
    }

    private fun mine(c: Call): List<JsonObject> = contacts(c.state) { messages[c.user().id].orEmpty().toList() }

    /** An InteractionCursorPageVO of the messages of [types], newest first; the cursor is the (notifyTime, id) last sent. */
    private fun page(c: Call, types: Set<Int>): JsonObject {
        val aggregateId = c.param("aggregateId")
        val records = mine(c).filter { it.get("type").asInt in types && (aggregateId == null || it.get("aggregateId").str() == aggregateId) }.reversed()
        val size = c.param("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val cursorId = c.param("cursorId")
        val start = if (cursorId == null) 0 else records.indexOfFirst { it.get("id").str() == cursorId } + 1
        val sent = records.drop(start).take(size)
        val hasNext = start + sent.size < records.size
        return JsonObject().apply {
            add("records", JsonArray().apply { sent.forEach { add(it.deepCopy()) } })
            addProperty("hasNext", hasNext)
            sent.lastOrNull()?.takeIf { hasNext }?.let {
                addProperty("nextCursorTime", it.get("notifyTime").str())
                addProperty("nextCursorId", it.get("id").str())
            }
        }
    }
}
