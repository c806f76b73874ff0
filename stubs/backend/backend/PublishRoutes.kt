/*
 * Backend stand-in, the publish routes (app.network.UserMomentVideoRoutes userVideoPublish / userMomentPublish) and the
 * author's own lists (userVideoMine / userMomentMine): published works are kept per state, newest first.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PublishRoutes {
    private class PublishState {
        var nextId = 1000L
        val videos = ArrayList<JsonObject>()
        val moments = ArrayList<JsonObject>()
    }

    private val states = java.util.WeakHashMap<BackendState, PublishState>()

    private fun works(state: BackendState): PublishState = synchronized(states) { states.getOrPut(state) { PublishState() } }

    fun register(r: Router) {
        r.post("/show-user/user-video/publish") { c ->
            val user = c.user()
            val mediaId = c.required("mediaId")
            c.required("coverUrl")
            val video = c.body.deepCopy().apply {
                addProperty("mediaId", mediaId)
                addProperty("videoUrl", "https://vod.example/$mediaId.mp4")
                addProperty("contentType", 1)
            }
            stamp(c.state, video, user, works(c.state).videos)
        }

        r.post("/show-user/user-moment/publish") { c ->
            val user = c.user()
            val media = c.body.getAsJsonArray("mediaList") ?: JsonArray()
            if (c.param("content") == null && media.size() == 0) fail("动态内容不能为空")
            val moment = c.body.deepCopy().apply { add("mediaList", media) }
            stamp(c.state, moment, user, works(c.state).moments)
        }

        r.get("/show-user/user-video/mineList") { c -> page(c, works(c.state).videos) }
        r.get("/show-user/user-moment/mineList") { c -> page(c, works(c.state).moments) }
    }

    private fun stamp(state: BackendState, work: JsonObject, user: User, into: MutableList<JsonObject>): JsonObject =
        synchronized(states) {
            work.addProperty("id", works(state).nextId++)
            work.addProperty("userId", user.id)
            work.addProperty("publishTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            work.add("author", JsonObject().apply {
                addProperty("userId", user.id)
                addProperty("nickname", user.nickname)
                addProperty("avatar", user.avatar)
            })
            into.add(0, work)
            work
        }

    /** One user's works (userId, else the caller), after the cursor id, `size` at a time. */
    private fun page(c: Call, all: List<JsonObject>): JsonObject {
        val userId = c.param("userId")?.toLongOrNull() ?: c.user().id
        val size = c.param("size")?.toIntOrNull() ?: 20
        val after = c.param("cursorId")?.toLongOrNull()
        val mine = synchronized(states) { all.filter { it.get("userId").asLong == userId } }
        val rest = if (after == null) mine else mine.dropWhile { it.get("id").asLong != after }.drop(1)
        val records = rest.take(size)
        return JsonObject().apply {
            add("records", JsonArray().apply { records.forEach { add(it) } })
            addProperty("hasNext", rest.size > size)
            records.lastOrNull()?.let {
                addProperty("nextCursorTime", it.get("publishTime").asString)
                addProperty("nextCursorId", it.get("id").asLong)
            }
        }
    }
}
