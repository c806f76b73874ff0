/*
 * Backend stand-in, the "mine" routes (app.network.UserApi.profileUpdate, UserListEndpoints, the follow routes of
 * UserMomentVideoRoutes and the favourite routes of UserMomentVideoRoutes / UserDramaRoutes): profile update,
 * follows, visitors (from VisitProfile behaviour reports), favourites (collections) and history (from browse
 * reports), over in-memory state.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object MineRoutes {
    /** Follow edges (follower to followee) and favourites (user to contentType to contentIds), newest last. */
    private class MineState {
        val follows = LinkedHashMap<Pair<Long, Long>, Long>()
        val favorites = ArrayList<Triple<Long, Int, Long>>()
        val favoriteTimes = HashMap<Triple<Long, Int, Long>, Long>()
    }

    private val states = java.util.WeakHashMap<BackendState, MineState>()

    private fun mine(state: BackendState): MineState = synchronized(states) { states.getOrPut(state) { MineState() } }

    /** Whether [userId] keeps content [id] of [type] among the favourites (the content routes report it). */
    fun isFavorite(state: BackendState, userId: Long, type: Int, id: Long): Boolean =
        synchronized(state) { Triple(userId, type, id) in mine(state).favorites }

    /** How many users saved content [id] of [type]. */
    fun favoriteCount(state: BackendState, type: Int, id: Long): Int =
        synchronized(state) { mine(state).favorites.count { it.second == type && it.third == id } }

    /** A removed video (1) or moment (2) leaves everyone's favourites. */
    fun forget(state: BackendState, type: Int, id: Long) = synchronized(state) {
        mine(state).favorites.removeAll { it.second == type && it.third == id }
        mine(state).favoriteTimes.keys.removeAll { it.second == type && it.third == id }
    }

    /** How many users [userId] follows, how many follow them, and how many of those follow each other. */
    fun relationCounts(state: BackendState, userId: Long): Triple<Long, Long, Long> = synchronized(state) {
        val follows = mine(state).follows.keys
        val following = follows.filter { it.first == userId }.map { it.second }.toSet()
        val fans = follows.filter { it.second == userId }.map { it.first }.toSet()
        Triple(following.size.toLong(), fans.size.toLong(), following.intersect(fans).size.toLong())
    }

    fun register(r: Router) {
        r.post("/show-user/app-user/profile/update") { c ->
            val user = c.user()
            val body = c.body
            if (body.size() == 0) fail("资料内容不能为空")
            body.get("nickname").str()?.let { user.nickname = it }
            body.get("avatar").str()?.let { user.avatar = it }
            body.get("signature").str()?.let { user.signature = it }
            body.get("sex").str()?.toIntOrNull()?.let { user.sex = it }
            JsonObject().apply { addProperty("auditStatus", 1); addProperty("message", "修改成功") }
        }

        r.post("/show-user/app-user/follow") { c -> setFollow(c, true) }
        r.post("/show-user/app-user/unfollow") { c -> setFollow(c, false) }
        r.get("/show-user/app-user/follow/status") { c ->
            val target = c.required("targetUserId").toLongOrNull() ?: fail("用户不存在")
            followStatus(c.state, c.user().id, target)
        }

        r.get("/show-user/app-user/following/list") { c ->
            val me = c.user().id
            relationUsers(c, synchronized(c.state) { mine(c.state).follows.keys.filter { it.first == me }.map { it.second } })
        }
        r.get("/show-user/app-user/fans/list") { c ->
            val me = c.user().id
            relationUsers(c, synchronized(c.state) { mine(c.state).follows.keys.filter { it.second == me }.map { it.first } })
        }

        r.get("/show-user/app-user/visitor/list") { c ->
            val me = c.user().id
            val latest = LinkedHashMap<Long, Long>()
            visits(c.state).filter { it.second == me }.sortedByDescending { it.third }
                .forEach { (visitor, _, time) -> latest.putIfAbsent(visitor, time) }
            JsonArray().apply {
                page(c, latest.entries.toList()).forEach { (visitorId, time) ->
                    val visitor = c.state.user(visitorId) ?: return@forEach
                    add(followStatus(c.state, me, visitorId).apply {
                        remove("userId"); remove("targetUserId")
                        addProperty("visitorUserId", visitorId)
                        add("visitor", JsonObject().apply {
                            addProperty("userId", visitor.id); addProperty("showId", visitor.id)
                            addProperty("nickname", visitor.nickname); addProperty("avatar", visitor.avatar)
                            addProperty("signature", visitor.signature)
                        })
                        addProperty("visitTime", timeText(time))
                    })
                }
            }
        }

        // The users the signed-in user looked at, grouped by day, most visited first.
        r.get("/show-user/app-user/frequent/list") { c ->
            val me = c.user().id
            val byDay = visits(c.state).filter { it.first == me }.sortedByDescending { it.third }
                .groupBy { timeText(it.third).substring(0, 10) }
            JsonArray().apply {
                page(c, byDay.entries.toList()).forEach { (day, dayVisits) ->
                    val ids = dayVisits.groupingBy { it.second }.eachCount().entries.sortedByDescending { it.value }.map { it.key }
                    add(JsonObject().apply {
                        addProperty("date", day)
                        add("users", JsonArray().apply { ids.mapNotNull(c.state::user).forEach { add(relationUser(c.state, me, it)) } })
                    })
                }
            }
        }

        mapOf("/show-user/user-video/" to 1, "/show-user/user-moment/" to 2, "/show-user/user-drama/" to 4)
            .forEach { (prefix, type) ->
                r.post(prefix + "favorite") { c -> setFavorite(c, type, true) }
                r.post(prefix + "unfavorite") { c -> setFavorite(c, type, false) }
            }

        r.get("/show-user/app-user/favorite/list") { c ->
            val me = c.user().id
            val type = c.required("contentType").toIntOrNull() ?: fail("参数 contentType 不能为空")
            val records = synchronized(c.state) {
                val m = mine(c.state)
                m.favorites.filter { it.first == me && it.second == type }.reversed()
                    .map { key -> Triple(key.third, m.favoriteTimes.getValue(key), key) }
            }
            cursorPage(c, records.map { (id, time, _) -> Triple(id, time, JsonObject().apply {
                addProperty("id", id)
                addProperty("contentType", type)
                addProperty("favoriteTime", timeText(time))
                when (type) {
                    1 -> add("video", content(c.state, type, id) ?: JsonObject().apply { addProperty("id", id) })
                    2 -> add("moment", content(c.state, type, id) ?: JsonObject().apply { addProperty("id", id) })
                    else -> {
                        add("dramaEpisode", content(c.state, type, id) ?: JsonObject().apply { addProperty("id", id) })
                        drama(c.state, id)?.let { add("drama", it) }
                    }
                }
            }) })
        }

        // Each browse report is one history record; a later view of the same content replaces the earlier one.
        r.get("/show-user/app-user/history/list") { c ->
            val me = c.user().id
            val type = c.param("contentType")?.toIntOrNull()
            val latest = LinkedHashMap<Pair<Int, Long>, Long>()
            synchronized(c.state.behaviors) { c.state.behaviors.toList() }
                .filter { it.get("userId").str()?.toLongOrNull() == me }
                .filter { it.get("behaviorType").str() == "1" || it.get("behaviorType").str() == "2" }
                .sortedByDescending { it.get("time").asLong }
                .forEach { report ->
                    val contentType = report.get("contentType").str()?.toIntOrNull() ?: return@forEach
                    val contentId = report.get("contentId").str()?.toLongOrNull() ?: return@forEach
                    if (type == null || type == contentType) latest.putIfAbsent(contentType to contentId, report.get("time").asLong)
                }
            // A removed video or moment leaves the history too.
            cursorPage(c, latest.entries.filter { (key, _) -> key.first !in 1..2 || content(c.state, key.first, key.second) != null }.map { (key, time) -> Triple(key.second, time, JsonObject().apply {
                addProperty("contentType", key.first)
                addProperty("contentId", key.second)
                addProperty("visitTime", timeText(time))
                val item = content(c.state, key.first, key.second)
                val author = item?.getAsJsonObject("author")
                when (key.first) {
                    1 -> { addProperty("contentTitle", item?.get("description").str()); addProperty("contentCover", item?.get("coverUrl").str()) }
                    2 -> {
                        addProperty("contentTitle", item?.get("content").str())
                        addProperty("contentCover", item?.getAsJsonArray("mediaList")?.firstOrNull()?.asJsonObject?.get("mediaUrl").str())
                    }
                    else -> drama(c.state, key.second)?.let { d ->
                        addProperty("contentTitle", d.get("title").str())
                        addProperty("contentCover", d.get("coverUrl").str())
                        addProperty("dramaEpisodeNo", key.second % 1000)
                        addProperty("dramaTotalEpisodeCount", d.get("totalEpisodeCount")?.asInt ?: 0)
                    }
                }
                author?.let {
                    addProperty("authorUserId", it.get("userId").str()?.toLongOrNull())
                    addProperty("authorNickname", it.get("nickname").str())
                    addProperty("authorAvatar", it.get("avatar").str())
                }
            }) })
        }
    }

    /** The video (1), moment (2) or drama episode (4, id = drama id * 1000 + episode no) that a favourite or a
     * history record names, in the form the content routes send it; null when there is none. */
    private fun content(state: BackendState, type: Int, id: Long): JsonObject? = when (type) {
        1 -> (state.catalogue.getAsJsonArray("videos")?.map { it.asJsonObject }.orEmpty() + PublishRoutes.videos(state))
            .firstOrNull { it.get("id").asLong == id }?.deepCopy()?.also { video ->
                if (!video.has("description")) video.get("title")?.let { video.add("description", it) }
                if (!video.has("author")) video.add("author", JsonObject().apply {
                    addProperty("userId", video.get("userId").asLong)
                    addProperty("nickname", video.get("nickname").str())
                })
            }
        2 -> PublishRoutes.moments(state).firstOrNull { it.get("id").asLong == id }?.deepCopy()
        else -> drama(state, id)?.let { d ->
            JsonObject().apply {
                addProperty("id", id)
                addProperty("dramaId", d.get("id").asLong)
                addProperty("episodeNo", id % 1000)
                addProperty("episodeTitle", "第${id % 1000}集")
                addProperty("coverUrl", d.get("coverUrl").str())
            }
        }
    }

    /** The catalogue drama of episode [episodeId]. */
    private fun drama(state: BackendState, episodeId: Long): JsonObject? =
        state.catalogue.getAsJsonArray("dramas")?.map { it.asJsonObject }?.firstOrNull { it.get("id").asLong == episodeId / 1000 }

    private fun setFollow(c: Call, follow: Boolean): JsonObject {
        val me = c.user().id
        val target = c.body.get("targetUserId").str()?.toLongOrNull() ?: fail("参数 targetUserId 不能为空")
        if (target == me) fail("不能关注自己")
        c.state.user(target) ?: fail("用户不存在")
        synchronized(c.state) {
            val follows = mine(c.state).follows
            if (follow) follows.putIfAbsent(me to target, System.currentTimeMillis()) else follows.remove(me to target)
        }
        return followStatus(c.state, me, target)
    }

    private fun setFavorite(c: Call, type: Int, favorite: Boolean): Boolean {
        val key = Triple(c.user().id, type, c.body.get("contentId").str()?.toLongOrNull() ?: fail("参数 contentId 不能为空"))
        synchronized(c.state) {
            val m = mine(c.state)
            m.favorites.remove(key)
            m.favoriteTimes.remove(key)
            if (favorite) { m.favorites += key; m.favoriteTimes[key] = System.currentTimeMillis() }
        }
        return true
    }

    /** Whether [me] follows [other]. */
    fun isFollowing(state: BackendState, me: Long, other: Long): Boolean = synchronized(state) { (me to other) in mine(state).follows }

    /** Friends are users who follow each other. */
    fun isFriend(state: BackendState, a: Long, b: Long): Boolean = synchronized(state) {
        mine(state).follows.let { (a to b) in it && (b to a) in it }
    }

    private fun followStatus(state: BackendState, me: Long, other: Long): JsonObject = synchronized(state) {
        val follows = mine(state).follows
        val following = (me to other) in follows
        val followedBy = (other to me) in follows
        JsonObject().apply {
            addProperty("userId", me)
            addProperty("targetUserId", other)
            addProperty("following", following)
            addProperty("followedBy", followedBy)
            addProperty("friend", following && followedBy)
        }
    }

    private fun relationUser(state: BackendState, me: Long, user: User): JsonObject =
        followStatus(state, me, user.id).apply {
            remove("targetUserId")
            addProperty("userId", user.id)
            addProperty("showId", user.id)
            addProperty("nickname", user.nickname)
            addProperty("avatar", user.avatar)
            addProperty("signature", user.signature)
            synchronized(state) { mine(state).follows[me to user.id] }?.let { addProperty("followTime", timeText(it)) }
        }

    private fun relationUsers(c: Call, ids: List<Long>): JsonArray {
        val me = c.user().id
        return JsonArray().apply { page(c, ids.reversed()).mapNotNull(c.state::user).forEach { add(relationUser(c.state, me, it)) } }
    }

    /** (visitor, visited, time) from the VisitProfile (3) behaviour reports. */
    private fun visits(state: BackendState): List<Triple<Long, Long, Long>> =
        synchronized(state.behaviors) { state.behaviors.toList() }
            .filter { it.get("behaviorType").str() == "3" }
            .mapNotNull { r ->
                val target = r.get("targetUserId").str()?.toLongOrNull() ?: return@mapNotNull null
                Triple(r.get("userId").asLong, target, r.get("time").asLong)
            }

    /** page (from 1) and size, as the list GETs send them. */
    private fun <T> page(c: Call, items: List<T>): List<T> {
        val page = c.param("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val size = c.param("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        return items.drop((page - 1) * size).take(size)
    }

    /** A CursorPageVO over (id, time, record) newest first; the cursor is the pair (time, id) of the last record sent. */
    private fun cursorPage(c: Call, records: List<Triple<Long, Long, JsonObject>>): JsonObject {
        val size = c.param("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val cursorTime = c.param("cursorTime")
        val cursorId = c.param("cursorId")?.toLongOrNull()
        val start = if (cursorTime == null || cursorId == null) 0
        else records.indexOfFirst { timeText(it.second) == cursorTime && it.first == cursorId } + 1
        val sent = records.drop(start).take(size)
        val hasNext = start + sent.size < records.size
        return JsonObject().apply {
            add("records", JsonArray().apply { sent.forEach { add(it.third) } })
            addProperty("hasNext", hasNext)
            sent.lastOrNull()?.takeIf { hasNext }?.let {
                addProperty("nextCursorTime", timeText(it.second))
                addProperty("nextCursorId", it.first)
            }
        }
    }

    private fun timeText(millis: Long): String =
        java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
            .format(java.time.Instant.ofEpochMilli(millis).atZone(java.time.ZoneId.systemDefault()))
}
