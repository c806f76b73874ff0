/*
 * Backend stand-in, the home routes (app.network.FeedbackEndpoints, the feed routes of UserMomentVideoRoutes):
 * suggestions and reports of content or users, kept per reporter in memory; the recommend and nearby feeds page the
 * published and catalogue videos newest first by cursor, the following feed those of the users the caller follows,
 * and the video feed leaves out the ids the app already shows, each entry with its likes and saves and whether the caller made them;
 * a video's play info is its url and processing status now.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

object HomeRoutes {
    private val feedback = java.util.WeakHashMap<BackendState, MutableList<JsonObject>>()

    /** Feedback received so far, each with the sender's id under "userId". */
    fun feedback(state: BackendState): List<JsonObject> = synchronized(feedback) { feedback[state].orEmpty().toList() }

    /** Published and catalogue videos, newest first. */
    private fun videos(state: BackendState): List<JsonObject> =
        (PublishRoutes.videos(state) + state.catalogue.getAsJsonArray("videos")?.map { it.asJsonObject }.orEmpty())
            .sortedWith(compareByDescending<JsonObject> { it["publishTime"].asString }.thenByDescending { it["id"].asLong })

    /** A catalogue video as the app's UserVideoVO inside a feed entry (contentType 1: short video), with [c]'s user's like and save. */
    private fun entry(c: Call, video: JsonObject) = JsonObject().apply {
        addProperty("contentType", 1)
        add("video", JsonObject().apply {
            listOf("id", "userId", "videoUrl", "coverUrl", "publishTime", "commentCount", "playbackStatus").forEach { add(it, video[it]) }
            val (id, me) = video["id"].asLong to c.user().id
            val likers = ContentRoutes.videoLikers(c.state, id)
            addProperty("likeCount", (video["likeCount"]?.asLong ?: 0L) + likers.size)
            addProperty("liked", me in likers)
            addProperty("favorited", MineRoutes.isFavorite(c.state, me, 1, id))
            addProperty("favoriteCount", MineRoutes.favoriteCount(c.state, 1, id))
            addProperty("description", (video["title"] ?: video["description"]).asString)
            addProperty("contentType", 1)
            add("author", video["author"] ?: JsonObject().apply { add("userId", video["userId"]); add("nickname", video["nickname"]) })
        })
    }

    /** One page of [all] (by default every video) after the cursor id, with the cursor of its last record. */
    private fun page(c: Call, all: List<JsonObject> = videos(c.state)): JsonObject {
        val size = c.param("size")?.toIntOrNull()?.coerceIn(1, 50) ?: 10
        val after = c.param("cursorId")?.toLongOrNull()
        val rest = if (after == null) all else all.dropWhile { it["id"].asLong != after }.drop(1)
        val records = rest.take(size)
        return JsonObject().apply {
            add("records", JsonArray().apply { records.forEach { add(entry(c, it)) } })
            addProperty("hasNext", rest.size > records.size)
            records.lastOrNull()?.let { addProperty("nextCursorTime", it["publishTime"].asString); addProperty("nextCursorId", it["id"].asLong) }
        }
    }

    fun register(r: Router) {
        r.get("/show-user/user-video/recommend") { c -> c.user(); page(c) }
        r.get("/show-user/user-video/nearby") { c -> c.user(); page(c) }
        r.get("/show-user/user-video/following") { c ->
            val me = c.user().id
            page(c, videos(c.state).filter { MineRoutes.isFollowing(c.state, me, it["userId"].asLong) })
        }
        r.get("/show-user/user-video/play-info") { c ->
            c.user()
            val id = c.required("videoId").toLongOrNull()
            val video = videos(c.state).firstOrNull { it["id"].asLong == id } ?: fail("作品不存在")
            JsonObject().apply { addProperty("videoId", id.toString()); add("videoUrl", video["videoUrl"]); add("playbackStatus", video["playbackStatus"]) }
        }
        r.post("/show-user/user-video/feed/v2") { c ->
            c.user()
            val excluded = c.body.getAsJsonArray("excludeIds")?.map { it.asLong }.orEmpty().toSet()
            val size = c.body.get("size").str()?.toIntOrNull()?.coerceIn(1, 20) ?: 10
            val rest = videos(c.state).filter { it["id"].asLong !in excluded }
            val shown = rest.take(size)
            JsonObject().apply {
                shown.firstOrNull()?.let { add("currentContent", entry(c, it)) }
                add("preloadContents", JsonArray().apply { shown.drop(1).forEach { add(entry(c, it)) } })
                addProperty("hasNext", rest.size > shown.size)
                shown.lastOrNull()?.let { addProperty("nextCursor", it["id"].asString) }
            }
        }
        r.post("/show-user/app-user/feedback/submit") { c ->
            val user = c.user()
            val body = c.body
            when (body.get("type").str()?.toIntOrNull()) {
                1 -> if (body.get("content").str().isNullOrBlank()) fail("反馈内容不能为空")
                2 -> {
                    if (body.get("violationType").str().isNullOrBlank()) fail("请选择举报原因")
                    if (body.get("targetId").str().isNullOrBlank() && body.get("reportedUserId").str().isNullOrBlank()) fail("举报对象不存在")
                }
                else -> fail("反馈类型不正确")
            }
            val entry = body.deepCopy().apply { addProperty("userId", user.id) }
            synchronized(feedback) { feedback.getOrPut(c.state) { ArrayList() }.add(entry) }
            true
        }
    }
}
