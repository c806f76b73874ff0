/*
 * Backend stand-in, the publish routes (app.network.UserMomentVideoRoutes userVideoPublish / userMomentPublish) and the
 * author's own lists (userVideoMine / userMomentMine, also read for another user's profile) and their removal
 * (userVideoRemove / userMomentRemove): published works are kept per state, newest first, and pass review at once (no
 * reviewer stands behind the stand-in). Also the
 * upload routes of app.network.VodResourceRoutes: the provider (Tencent), the publish entry check and Tencent VOD
 * upload sessions (their object is granted in CosStorage), confirmed once the object is stored, with its address.
 * A publish of an account that the catalogue holds to real-name verification is answered with code 1406.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PublishRoutes {
    private class PublishState {
        val videos = ArrayList<JsonObject>()
        val moments = ArrayList<JsonObject>()
        /** Upload sessions by upload id: the request as sent, and whether it was confirmed. */
        val uploads = LinkedHashMap<String, JsonObject>()
    }

    private val states = java.util.WeakHashMap<BackendState, PublishState>()

    /** Work ids go on across the stand-in's instances in one process, as a server's never repeat: the app keeps state
     * by content id for the life of its process (a like in flight holds its moment's lock). */
    private val nextId = java.util.concurrent.atomic.AtomicLong(1000L)

    /** The message of code 1406: the account must pass real-name verification before it publishes (app.network.VerificationSession). */
    const val REAL_NAME_REQUIRED = "发布前请先完成实名认证"

    private fun works(state: BackendState): PublishState = synchronized(states) { states.getOrPut(state) { PublishState() } }

    /** The upload sessions handed out, oldest first. */
    fun uploadSessions(state: BackendState): List<JsonObject> = synchronized(states) { works(state).uploads.values.toList() }

    /** Every published moment, newest first (the content routes serve their detail and comments). */
    fun moments(state: BackendState): List<JsonObject> = synchronized(states) { works(state).moments.toList() }

    /** Every published short video, newest first. */
    fun videos(state: BackendState): List<JsonObject> = synchronized(states) { works(state).videos.toList() }

    fun register(r: Router) {
        r.post("/show-user/user-video/publish") { c ->
            val user = c.user()
            if (user.realNameRequired) fail(REAL_NAME_REQUIRED, 1406)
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
            if (user.realNameRequired) fail(REAL_NAME_REQUIRED, 1406)
            val media = c.body.getAsJsonArray("mediaList") ?: JsonArray()
            if (c.param("content") == null && media.size() == 0) fail("动态内容不能为空")
            val moment = c.body.deepCopy().apply { add("mediaList", media) }
            stamp(c.state, moment, user, works(c.state).moments)
        }

        r.get("/show-resource/vod/config") { c -> c.user(); JsonObject().apply { addProperty("provider", "TENCENT") } }
        r.get("/show-resource/vod/upload/check") { c -> c.user(); c.required("contentType"); true }

        r.post("/show-resource/tencent-vod/upload") { c ->
            c.user()
            val usage = c.required("usage")
            val fileName = c.required("fileName")
            val uploadId = java.util.UUID.randomUUID().toString().replace("-", "")
            val session = c.body.deepCopy().apply { addProperty("confirmed", false) }
            synchronized(states) { works(c.state).uploads[uploadId] = session }
            CosStorage.grant(c.state, "token-$uploadId", "show-media", "/media/$uploadId/$fileName")
            JsonObject().apply {
                addProperty("provider", "TENCENT")
                addProperty("uploadId", uploadId)
                if (usage == "SHORT_VIDEO") addProperty("mediaId", "m$uploadId")
                addProperty("storageBucket", "show-media")
                addProperty("storageRegion", "ap-shanghai")
                addProperty("mediaStoragePath", "/media/$uploadId/$fileName")
                add("tempCertificate", JsonObject().apply {
                    addProperty("SecretId", "sid-$uploadId")
                    addProperty("SecretKey", "skey-$uploadId")
                    addProperty("Token", "token-$uploadId")
                    addProperty("ExpiredTime", System.currentTimeMillis() / 1000 + 1800)
                })
            }
        }

        r.post("/show-resource/tencent-vod/confirm") { c ->
            c.user()
            val uploadId = c.required("uploadId")
            val session = synchronized(states) { works(c.state).uploads[uploadId] } ?: fail("上传会话不存在")
            val fileUrl = CosStorage.url(c.state, "show-media", "/media/$uploadId/${session.get("fileName").str()}")
                ?: fail("文件尚未上传")
            session.addProperty("confirmed", true)
            JsonObject().apply {
                addProperty("fileId", "f$uploadId")
                if (session.get("usage").str() == "SHORT_VIDEO") addProperty("mediaId", "m$uploadId")
                addProperty("fileUrl", fileUrl)
            }
        }

        // The author removes a work of theirs: it leaves every list, and its comments, likes and favourites go with it.
        mapOf("user-video" to 1, "user-moment" to 2).forEach { (kind, type) ->
            r.post("/show-user/$kind/remove") { c ->
                val me = c.user().id
                val id = c.required("contentId").toLongOrNull() ?: fail("作品信息异常")
                synchronized(states) {
                    val list = if (type == 1) works(c.state).videos else works(c.state).moments
                    val work = list.firstOrNull { it.get("id").asLong == id } ?: fail(if (type == 1) "作品不存在" else "动态不存在")
                    if (work.get("userId").asLong != me) fail("无权删除")
                    list.remove(work)
                }
                ContentRoutes.forget(c.state, type, id)
                MineRoutes.forget(c.state, type, id)
                true
            }
        }

        r.get("/show-user/user-video/mineList") { c -> page(c, works(c.state).videos) }
        r.get("/show-user/user-moment/mineList") { c -> page(c, works(c.state).moments) }
    }

    private fun stamp(state: BackendState, work: JsonObject, user: User, into: MutableList<JsonObject>): JsonObject =
        synchronized(states) {
            work.addProperty("id", nextId.getAndIncrement())
            work.addProperty("userId", user.id)
            // No reviewer stands behind the stand-in: a work passes review (auditStatus 1) as it is published.
            work.addProperty("auditStatus", 1)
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
