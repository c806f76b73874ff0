/*
 * Backend stand-in, the content routes: short dramas (app.network.UserDramaRoutes; the dramas and tabs are
 * catalogue data from catalogue.json; watch progress and episode comments with their replies are kept in
 * memory), the moments feed and the friends' feed, moment detail, likes and comments, short-video detail, likes and
 * comments, a video's likers and watchers, the removal of one's comments, comment likes (likeNote), home search
 * (UserMomentVideoRoutes, SearchEndpoints; the moments are those published through
 * PublishRoutes, the videos the catalogue's and the published ones) and the smart-answer stream
 * (app.network.PritaRixRoutes), which answers in the app's own stream format (server-sent events of chat chunks,
 * then [DONE]) with a reply built from the question.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Serves these routes from catalogue data and from one ContentState per BackendState, which sits
 * in a weak map, is created on first use, and is read and changed while the handlers hold that
 * BackendState's lock. An episode is addressed as dramaId * 1000 + episodeNo, so drama 7, episode
 * 3 is 7003, and the like and comment routes split it back with / 1000 and % 1000. Comment and
 * moment pages take a cursorId, return the records past it, and set hasNext when more than size
 * remain. New comments are numbered upward from 9001, and removing a top-level comment takes its
 * replies and their likes with it.
 */
object ContentRoutes {
    /** The last episode and position each user watched, per drama. */
    private class ContentState {
        val progress = HashMap<Pair<Long, Long>, JsonObject>()
        val comments = ArrayList<JsonObject>()
        var nextCommentId = 9001L
        /** (user, episode), (user, moment) and (user, video) likes. */
        val episodeLikes = HashSet<Pair<Long, Long>>()
        val momentLikes = HashSet<Pair<Long, Long>>()
        val videoLikes = HashSet<Pair<Long, Long>>()
        /** (user, comment) likes. */
        val commentLikes = HashSet<Pair<Long, Long>>()
    }

    private val states = java.util.WeakHashMap<BackendState, ContentState>()

    private fun content(state: BackendState): ContentState = synchronized(states) { states.getOrPut(state) { ContentState() } }

    /** The comments held on [contentId] of [contentType] (1 video), replies included. */
    fun comments(state: BackendState, contentType: Int, contentId: Long): List<JsonObject> = synchronized(state) {
        content(state).comments.filter { it.get("contentType").asInt == contentType && it.get("contentId").asLong == contentId }
    }

    /** The users who liked video [videoId]. */
    fun videoLikers(state: BackendState, videoId: Long): List<Long> =
        synchronized(state) { content(state).videoLikes.filter { it.second == videoId }.map { it.first } }

    /** A removed work's comments (and their likes) and its likes go with it. */
    fun forget(state: BackendState, contentType: Int, contentId: Long) = synchronized(state) {
        val content = content(state)
        val gone = content.comments.filter { it.get("contentType").asInt == contentType && it.get("contentId").asLong == contentId }.map { it.get("id").asLong }.toSet()
        content.comments.removeAll { it.get("id").asLong in gone }
        content.commentLikes.removeAll { it.second in gone }
        (if (contentType == 1) content.videoLikes else content.momentLikes).removeAll { it.second == contentId }
    }

    /** The likes that [userId]'s published moments and videos received. */
    fun likesReceived(state: BackendState, userId: Long): Long {
        val moments = PublishRoutes.moments(state).filter { it.get("userId").asLong == userId }.map { it.get("id").asLong }.toSet()
        val videos = PublishRoutes.videos(state).filter { it.get("userId").asLong == userId }.map { it.get("id").asLong }.toSet()
        return synchronized(state) {
            content(state).momentLikes.count { it.second in moments } + content(state).videoLikes.count { it.second in videos }
        }.toLong()
    }

    /** Largest request the stream accepts, in characters of message text (the server's context limit). */
    const val CONTEXT_LIMIT_CHARS = 60_000

    fun register(r: Router) {
        r.get("/show-user/user-drama/tab/list") { c -> c.user(); c.state.catalogue.getAsJsonArray("dramaTabs") ?: JsonArray() }

        r.get("/show-user/user-drama/list") { c ->
            val me = c.user().id
            val tab = c.param("tabId")?.toLongOrNull()?.let { id -> tabs(c).firstOrNull { it.get("id").asLong == id } ?: fail("分类不存在") }
            val tagId = tab?.get("tagId")?.takeIf { !it.isJsonNull }?.asLong
            val keyword = c.param("keyword")
            val size = c.param("size")?.toIntOrNull() ?: 12
            val cursor = c.param("cursorTime")?.let { it to (c.param("cursorId")?.toLongOrNull() ?: fail("游标异常")) }
            val matching = dramas(c)
                .filter { d -> tagId == null || d.getAsJsonArray("plotTags").any { it.asJsonObject.get("id").asLong == tagId } }
                .filter { d -> keyword == null || d.get("title").asString.contains(keyword, ignoreCase = true) }
                .sortedWith(compareByDescending<JsonObject> { it.get("publishTime").asString }.thenByDescending { it.get("id").asLong })
                .filter { d -> cursor == null || (d.get("publishTime").asString to d.get("id").asLong).let { (t, id) -> t < cursor.first || (t == cursor.first && id < cursor.second) } }
            val records = matching.take(size)
            JsonObject().apply {
                add("records", JsonArray().apply { records.forEach { add(withProgress(c, me, it)) } })
                addProperty("hasNext", matching.size > size)
                if (matching.size > size) {
                    addProperty("nextCursorTime", records.last().get("publishTime").asString)
                    addProperty("nextCursorId", records.last().get("id").asLong)
                }
            }
        }

        r.get("/show-user/user-drama/detail") { c -> withProgress(c, c.user().id, drama(c)) }

        r.get("/show-user/user-drama/play") { c ->
            val me = c.user().id
            val drama = withProgress(c, me, drama(c))
            val total = drama.get("totalEpisodeCount").asInt
            val no = c.param("episodeNo")?.toIntOrNull() ?: drama.get("lastWatchEpisodeNo").asInt.coerceAtLeast(1)
            if (no !in 1..total) fail("剧集不存在")
            JsonObject().apply {
                add("drama", drama)
                add("episode", episode(c, me, drama, no))
                if (no < total) addProperty("nextEpisodeNo", no + 1)
            }
        }

        r.get("/show-user/user-drama/episode/list") { c ->
            val me = c.user().id
            val drama = withProgress(c, me, drama(c))
            val start = c.param("startEpisodeNo")?.toIntOrNull() ?: 1
            val size = c.param("size")?.toIntOrNull() ?: 30
            val end = minOf(drama.get("totalEpisodeCount").asInt, start + size - 1)
            JsonArray().apply { (start..end).forEach { add(episode(c, me, drama, it)) } }
        }

        r.get("/show-user/user-drama/episode/ranges") { c ->
            c.user()
            val total = drama(c).get("totalEpisodeCount").asInt
            val size = c.param("rangeSize")?.toIntOrNull() ?: 30
            JsonArray().apply {
                (1..total step size).forEach { start ->
                    val end = minOf(total, start + size - 1)
                    add(JsonObject().apply {
                        addProperty("startEpisodeNo", start); addProperty("endEpisodeNo", end); addProperty("label", "$start-$end")
                    })
                }
            }
        }

        mapOf("like" to true, "unlike" to false).forEach { (action, liked) ->
            r.post("/show-user/user-drama/$action") { c ->
                val me = c.user().id
                val episodeId = c.required("contentId").toLongOrNull() ?: fail("短剧剧集信息异常")
                val drama = dramas(c).firstOrNull { it.get("id").asLong == episodeId / 1000 }
                if (drama == null || episodeId % 1000 !in 1..drama.get("totalEpisodeCount").asLong) fail("短剧剧集信息异常")
                synchronized(c.state) { content(c.state).episodeLikes.apply { if (liked) add(me to episodeId) else remove(me to episodeId) } }
                true
            }
        }

        r.post("/show-user/user-drama/progress/report") { c ->
            val me = c.user().id
            val drama = drama(c)
            val no = c.required("episodeNo").toInt()
            if (no !in 1..drama.get("totalEpisodeCount").asInt) fail("剧集不存在")
            synchronized(c.state) {
                content(c.state).progress[me to drama.get("id").asLong] = JsonObject().apply {
                    addProperty("episodeNo", no)
                    addProperty("progressMs", c.required("progressMs").toInt())
                }
            }
            true
        }

        r.post("/show-user/user-drama/comment/publish") { c ->
            c.user()
            val episodeId = c.required("contentId").toLongOrNull() ?: fail("短剧剧集信息异常")
            val drama = dramas(c).firstOrNull { it.get("id").asLong == episodeId / 1000 }
            if (drama == null || episodeId % 1000 !in 1..drama.get("totalEpisodeCount").asLong) fail("短剧剧集信息异常")
            publishComment(c, 4, episodeId)
        }

        // Top-level comments of an episode, newest first.
        r.get("/show-user/user-drama/comment/list") { c ->
            c.user()
            val episodeId = c.required("episodeVideoId").toLong()
            synchronized(c.state) {
                val all = content(c.state).comments
                commentPage(c, all.filter { it.get("contentId").asLong == episodeId && it.get("parentId").asLong == 0L }.asReversed(), all) { id, cursor -> id < cursor }
            }
        }

        // The replies under a top-level comment, oldest first.
        r.get("/show-user/user-drama/comment/replies") { c ->
            c.user()
            val rootId = c.required("commentId").toLongOrNull() ?: fail("评论信息异常")
            synchronized(c.state) {
                val all = content(c.state).comments
                commentPage(c, all.filter { it.get("parentId").asLong == rootId }, all) { id, cursor -> id > cursor }
            }
        }

        r.get("/show-user/user-moment/detail") { c ->
            val me = c.user().id
            val moment = moment(c, c.required("id"))
            synchronized(c.state) {
                val likers = content(c.state).momentLikes.filter { it.second == moment.get("id").asLong }.map { it.first }
                moment.deepCopy().apply {
                    addProperty("likeCount", likers.size)
                    addProperty("liked", me in likers)
                    add("likeUsers", JsonArray().apply { likers.forEach { add(author(c.state, it)) } })
                    addProperty("commentCount", content(c.state).comments.count { it.get("contentType").asInt == 2 && it.get("contentId").asLong == moment.get("id").asLong })
                }
            }
        }

        // The users who liked a moment (UserMomentVideoRoutes.userMomentLikeUsers), with whether the caller follows each; one page.
        r.get("/show-user/user-moment/likeUsers") { c ->
            val me = c.user().id
            val id = moment(c, c.required("momentId")).get("id").asLong
            synchronized(c.state) {
                val likers = content(c.state).momentLikes.filter { it.second == id }.map { it.first }.sorted()
                JsonObject().apply {
                    add("records", JsonArray().apply {
                        likers.forEach { add(author(c.state, it).apply { addProperty("following", MineRoutes.isFollowing(c.state, me, it)) }) }
                    })
                    addProperty("hasNext", false)
                }
            }
        }

        // Everyone's moments, and the caller's own with their friends' (mutual follows), newest first.
        r.get("/show-user/user-moment/list") { c -> momentPage(c) { true } }
        r.get("/show-user/user-moment/friends") { c ->
            val me = c.user().id
            momentPage(c) { author -> author == me || MineRoutes.isFriend(c.state, me, author) }
        }

        mapOf("like" to true, "unlike" to false).forEach { (action, liked) ->
            r.post("/show-user/user-moment/$action") { c ->
                val me = c.user().id
                val id = moment(c, c.required("contentId")).get("id").asLong
                synchronized(c.state) { content(c.state).momentLikes.apply { if (liked) add(me to id) else remove(me to id) } }
                true
            }
        }

        r.post("/show-user/user-moment/comment/publish") { c ->
            publishComment(c, 2, moment(c, c.required("contentId")).get("id").asLong)
        }

        r.get("/show-user/user-moment/comment/list") { c ->
            c.user()
            val momentId = moment(c, c.required("momentId")).get("id").asLong
            synchronized(c.state) {
                val all = content(c.state).comments
                commentPage(c, all.filter { it.get("contentType").asInt == 2 && it.get("contentId").asLong == momentId && it.get("parentId").asLong == 0L }.asReversed(), all) { id, cursor -> id < cursor }
            }
        }

        listOf("user-moment", "user-video").forEach { kind ->
            r.get("/show-user/$kind/comment/replies") { c ->
                c.user()
                val rootId = c.required("commentId").toLongOrNull() ?: fail("评论信息异常")
                synchronized(c.state) {
                    val all = content(c.state).comments
                    commentPage(c, all.filter { it.get("parentId").asLong == rootId }, all) { id, cursor -> id > cursor }
                }
            }
        }

        r.get("/show-user/user-video/detail") { c ->
            val me = c.user().id
            val video = video(c, c.required("id"))
            val id = video.get("id").asLong
            synchronized(c.state) {
                val likers = videoLikers(c.state, id)
                video.deepCopy().apply {
                    addProperty("contentType", 1)
                    addProperty("likeCount", (video.get("likeCount")?.asLong ?: 0L) + likers.size)
                    addProperty("liked", me in likers)
                    get("title")?.let { if (!has("description")) add("description", it) }
                    addProperty("commentCount", content(c.state).comments.count { it.get("contentType").asInt == 1 && it.get("contentId").asLong == id })
                    addProperty("favorited", MineRoutes.isFavorite(c.state, me, 1, id))
                    addProperty("favoriteCount", MineRoutes.favoriteCount(c.state, 1, id))
                }
            }
        }

        // Home search (SearchEndpoints.search): tab 1 the videos whose title or description holds the keyword, tab 2
        // the users whose nickname does; page `current` of `size`.
        r.post("/show-user/app-home/search") { c ->
            c.user()
            val keyword = c.required("keyword").trim()
            val tab = c.required("tab").toIntOrNull() ?: fail("搜索类型不正确")
            val current = c.param("current")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            val size = c.param("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 20
            val found = if (tab == 2) {
                c.state.users().filter { keyword in it.nickname }.map { user ->
                    JsonObject().apply {
                        addProperty("id", user.id)
                        addProperty("showId", user.id)
                        addProperty("nickname", user.nickname)
                        addProperty("avatar", user.avatar)
                    }
                }
            } else {
                (c.state.catalogue.getAsJsonArray("videos")?.map { it.asJsonObject }.orEmpty() + PublishRoutes.videos(c.state))
                    .filter { v -> listOf("title", "description").any { v.get(it).str()?.contains(keyword, ignoreCase = true) == true } }
                    .map { v -> v.deepCopy().apply { addProperty("contentType", 1); if (!has("description")) add("description", get("title")) } }
            }
            JsonObject().apply {
                addProperty("tab", tab)
                add(if (tab == 2) "users" else "videos", JsonObject().apply {
                    add("records", JsonArray().apply { found.drop((current - 1) * size).take(size).forEach { add(it) } })
                    addProperty("total", found.size)
                    addProperty("size", size)
                    addProperty("current", current)
                    addProperty("pages", (found.size + size - 1) / size)
                })
            }
        }

        mapOf("like" to true, "unlike" to false).forEach { (action, liked) ->
            r.post("/show-user/user-video/$action") { c ->
                val me = c.user().id
                val id = video(c, c.required("contentId")).get("id").asLong
                synchronized(c.state) { content(c.state).videoLikes.apply { if (liked) add(me to id) else remove(me to id) } }
                true
            }
        }

        r.post("/show-user/user-video/comment/publish") { c ->
            publishComment(c, 1, video(c, c.required("contentId")).get("id").asLong)
        }

        r.get("/show-user/user-video/comment/list") { c ->
            c.user()
            val videoId = video(c, c.required("contentId")).get("id").asLong
            synchronized(c.state) {
                val all = content(c.state).comments
                commentPage(c, all.filter { it.get("contentType").asInt == 1 && it.get("contentId").asLong == videoId && it.get("parentId").asLong == 0L }.asReversed(), all) { id, cursor -> id < cursor }
            }
        }

        // The author removes a comment of theirs; a top-level comment takes its replies (and their likes) with it.
        listOf("user-moment", "user-video").forEach { kind ->
            r.post("/show-user/$kind/comment/remove") { c ->
                val me = c.user().id
                val id = c.required("commentId").toLongOrNull() ?: fail("评论信息异常")
                synchronized(c.state) {
                    val all = content(c.state).comments
                    val comment = all.firstOrNull { it.get("id").asLong == id } ?: fail("评论不存在")
                    if (comment.get("userId").asLong != me) fail("无权删除该评论")
                    val gone = all.filter { it === comment || it.get("parentId").asLong == id }.map { it.get("id").asLong }.toSet()
                    all.removeAll { it.get("id").asLong in gone }
                    content(c.state).commentLikes.removeAll { it.second in gone }
                }
                true
            }
        }

        // A like of a comment (CommentLikeSender, commentId); the page's like and unlike both send it, so a second one
        // takes the like back.
        r.post("/life/action/likeNote") { c ->
            val me = c.user().id
            val id = c.required("commentId").toLongOrNull() ?: fail("评论信息异常")
            synchronized(c.state) {
                if (content(c.state).comments.none { it.get("id").asLong == id }) fail("评论不存在")
                content(c.state).commentLikes.apply { if (!remove(me to id)) add(me to id) }
            }
            true
        }

        // The users who liked (type 1) or watched (type 2, from the browse reports) a video, newest id first, one page.
        r.get("/show-user/user-video/visitors") { c ->
            val me = c.user().id
            val id = video(c, c.required("videoId")).get("id").asLong
            val users = when (c.required("type")) {
                "1" -> videoLikers(c.state, id)
                else -> synchronized(c.state.behaviors) { c.state.behaviors.toList() }
                    .filter { it.get("contentType").str() == "1" && it.get("contentId").str() == id.toString() }
                    .mapNotNull { it.get("userId").str()?.toLongOrNull() }
            }.distinct().sortedDescending()
            JsonObject().apply {
                add("records", JsonArray().apply {
                    users.forEach { add(author(c.state, it).apply { addProperty("following", MineRoutes.isFollowing(c.state, me, it)) }) }
                })
                addProperty("hasNext", false)
            }
        }

        // The top-level comments of a moment after the feed's preview (cursorId), newest first, as the feed's rows show them.
        r.get("/show-user/user-moment/comment/all") { c ->
            c.user()
            val momentId = moment(c, c.required("momentId")).get("id").asLong
            val cursor = c.param("cursorId")?.toLongOrNull()
            val size = c.param("size")?.toIntOrNull() ?: 20
            synchronized(c.state) {
                val rest = content(c.state).comments.filter {
                    it.get("contentType").asInt == 2 && it.get("contentId").asLong == momentId && it.get("parentId").asLong == 0L &&
                        (cursor == null || it.get("id").asLong < cursor)
                }.asReversed()
                val records = rest.take(size)
                JsonObject().apply {
                    add("records", JsonArray().apply {
                        records.forEach { comment ->
                            add(comment.deepCopy().apply {
                                val author = comment.getAsJsonObject("author")
                                addProperty("fromShowId", comment.get("userId").asLong)
                                add("fromNickname", author.get("nickname"))
                                add("fromAvatar", author.get("avatar"))
                            })
                        }
                    })
                    addProperty("hasNext", rest.size > size)
                    records.lastOrNull()?.let {
                        addProperty("nextCursorTime", it.get("commentTime").asString)
                        addProperty("nextCursorId", it.get("id").asLong)
                    }
                }
            }
        }

        r.post("/show-user/smart-answer/chat/stream") { c ->
            c.user()
            val messages = c.body.getAsJsonArray("messages")?.map { it.asJsonObject } ?: fail("消息不能为空")
            if (messages.sumOf { it.get("content").str().orEmpty().length } > CONTEXT_LIMIT_CHARS) {
                throw ApiError(413, "上下文过长", 413)
            }
            val question = messages.lastOrNull { it.get("role").str() == "user" }?.get("content").str()?.trim()
                ?.takeIf { it.isNotEmpty() } ?: fail("问题不能为空")
            RawBody("text/event-stream; charset=utf-8", answerStream(question, messages.size))
        }
    }

    /** The reply as the app reads it: reasoning first, then the answer in small pieces, a finish reason and [DONE]. */
    private fun answerStream(question: String, messageCount: Int): String {
        val reasoning = "用户问的是「$question」，先说明要点，再给出建议。"
        val answer = "关于「$question」：这是第${(messageCount + 1) / 2}轮对话的回答。先弄清问题的要点，再一步步处理。"
        fun chunk(field: String, text: String, finish: String? = null) = "data: " + JsonObject().apply {
            addProperty("id", "chat-" + question.hashCode())
            add("choices", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("index", 0)
                    add("delta", JsonObject().apply { if (field.isNotEmpty()) addProperty(field, text) })
                    finish?.let { addProperty("finish_reason", it) }
                })
            })
        } + "\n\n"
        return buildString {
            append(chunk("reasoning_content", reasoning))
            answer.chunked(8).forEach { append(chunk("content", it)) }
            append(chunk("", "", finish = "stop"))
            append("data: [DONE]\n\n")
        }
    }

    private fun author(state: BackendState, userId: Long): JsonObject = JsonObject().apply {
        val user = state.user(userId)
        addProperty("userId", userId)
        addProperty("nickname", user?.nickname)
        addProperty("avatar", user?.avatar)
    }

    /** A comment as [c]'s user sees it: its reply count, its likes and whether they liked it. */
    private fun withReplyCount(c: Call, all: List<JsonObject>, comment: JsonObject): JsonObject = comment.deepCopy().apply {
        val id = comment.get("id").asLong
        addProperty("replyCount", all.count { it.get("parentId").asLong == id })
        val likers = content(c.state).commentLikes.filter { it.second == id }.map { it.first }
        addProperty("likeCount", likers.size)
        addProperty("liked", c.user().id in likers)
    }

    /** A cursor page of [items] (already in page order); the cursor is the last record's time and id. */
    private fun commentPage(c: Call, items: List<JsonObject>, all: List<JsonObject>, after: (Long, Long) -> Boolean): JsonObject {
        val cursor = c.param("cursorId")?.toLongOrNull()
        val size = c.param("size")?.toIntOrNull() ?: 20
        val rest = items.filter { cursor == null || after(it.get("id").asLong, cursor) }
        val records = rest.take(size)
        return JsonObject().apply {
            add("records", JsonArray().apply { records.forEach { add(withReplyCount(c, all, it)) } })
            addProperty("hasNext", rest.size > size)
            records.lastOrNull()?.let {
                addProperty("nextCursorTime", it.get("commentTime").asString)
                addProperty("nextCursorId", it.get("id").asLong)
            }
        }
    }

    /** A cursor page of the moments whose author passes [byAuthor], each with its likes and latest comments. */
    private fun momentPage(c: Call, byAuthor: (Long) -> Boolean): JsonObject {
        val me = c.user().id
        val size = c.param("size")?.toIntOrNull() ?: 20
        val after = c.param("cursorId")?.toLongOrNull()
        val rest = PublishRoutes.moments(c.state).filter { byAuthor(it.get("userId").asLong) && (after == null || it.get("id").asLong < after) }
        val records = rest.take(size)
        return JsonObject().apply {
            add("records", JsonArray().apply { records.forEach { add(withInteractions(c, me, it)) } })
            addProperty("hasNext", rest.size > size)
            records.lastOrNull()?.let {
                addProperty("nextCursorTime", it.get("publishTime").asString)
                addProperty("nextCursorId", it.get("id").asLong)
            }
        }
    }

    /** A moment as [me] sees it in a feed: likes, comment count and its newest top-level comments (3, as the comment list pages them). */
    private fun withInteractions(c: Call, me: Long, moment: JsonObject): JsonObject = synchronized(c.state) {
        val id = moment.get("id").asLong
        val likers = content(c.state).momentLikes.filter { it.second == id }.map { it.first }
        val comments = content(c.state).comments.filter { it.get("contentType").asInt == 2 && it.get("contentId").asLong == id }
        moment.deepCopy().apply {
            addProperty("likeCount", likers.size)
            addProperty("liked", me in likers)
            add("likeUsers", JsonArray().apply { likers.forEach { add(author(c.state, it)) } })
            addProperty("commentCount", comments.count { it.get("parentId").asLong == 0L })
            add("commentList", JsonArray().apply {
                comments.filter { it.get("parentId").asLong == 0L }.asReversed().take(3).forEach { comment ->
                    add(comment.deepCopy().apply { addProperty("fromNickname", comment.getAsJsonObject("author").get("nickname").str()) })
                }
            })
        }
    }

    /** A published moment (see PublishRoutes) by its id. */
    private fun moment(c: Call, id: String): JsonObject =
        PublishRoutes.moments(c.state).firstOrNull { it.get("id").asString == id } ?: fail("动态不存在")

    /** A catalogue or published video by its id. */
    private fun video(c: Call, id: String): JsonObject =
        (c.state.catalogue.getAsJsonArray("videos")?.map { it.asJsonObject }.orEmpty() + PublishRoutes.videos(c.state))
            .firstOrNull { it.get("id").asString == id } ?: fail("作品不存在")

    /** A comment on [contentId] of [contentType], or a reply under its top-level comment `parentId`. */
    private fun publishComment(c: Call, contentType: Int, contentId: Long): JsonObject {
        val me = c.user()
        val text = c.required("content")
        return synchronized(c.state) {
            val all = content(c.state).comments
            val parentId = c.param("parentId")?.toLong()
            val root = parentId?.let { id -> all.firstOrNull { it.get("id").asLong == id && it.get("parentId").asLong == 0L && it.get("contentId").asLong == contentId } ?: fail("评论不存在") }
            val target = c.param("replyToCommentId")?.toLong()?.let { id -> all.firstOrNull { it.get("id").asLong == id } ?: fail("评论不存在") } ?: root
            val comment = JsonObject().apply {
                addProperty("id", content(c.state).nextCommentId++)
                addProperty("contentType", contentType)
                addProperty("contentId", contentId)
                addProperty("userId", me.id)
                add("author", author(c.state, me.id))
                addProperty("parentId", root?.get("id")?.asLong ?: 0L)
                target?.let {
                    addProperty("replyToCommentId", it.get("id").asLong)
                    addProperty("replyToUserId", it.get("userId").asLong)
                    add("replyToUser", author(c.state, it.get("userId").asLong))
                }
                addProperty("content", text)
                addProperty("likeCount", 0)
                addProperty("commentTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
            }
            all += comment
            withReplyCount(c, all, comment)
        }
    }

    private fun tabs(c: Call): List<JsonObject> = c.state.catalogue.getAsJsonArray("dramaTabs")?.map { it.asJsonObject }.orEmpty()

    private fun dramas(c: Call): List<JsonObject> = c.state.catalogue.getAsJsonArray("dramas")?.map { it.asJsonObject }.orEmpty()

    private fun drama(c: Call): JsonObject {
        val id = c.required("dramaId").toLongOrNull()
        return dramas(c).firstOrNull { it.get("id").asLong == id } ?: fail("短剧不存在")
    }

    /** The catalogue drama with what this user watched of it. */
    private fun withProgress(c: Call, me: Long, drama: JsonObject): JsonObject = drama.deepCopy().apply {
        val watched = synchronized(c.state) { content(c.state).progress[me to get("id").asLong] }
        addProperty("lastWatchEpisodeNo", watched?.get("episodeNo")?.asInt ?: 0)
        addProperty("progressMs", watched?.get("progressMs")?.asInt ?: 0)
    }

    /** Episode [no] of [drama] as [me] sees it (watch state, like and favourite). */
    private fun episode(c: Call, me: Long, drama: JsonObject, no: Int): JsonObject = JsonObject().apply {
        val dramaId = drama.get("id").asLong
        val likers = synchronized(c.state) { content(c.state).episodeLikes.filter { it.second == dramaId * 1000 + no }.map { it.first } }
        addProperty("likeCount", likers.size)
        addProperty("liked", me in likers)
        addProperty("favorited", MineRoutes.isFavorite(c.state, me, 4, dramaId * 1000 + no))
        val watched = drama.get("lastWatchEpisodeNo")?.asInt ?: 0
        addProperty("id", dramaId * 1000 + no)
        addProperty("dramaId", dramaId)
        addProperty("episodeNo", no)
        addProperty("episodeTitle", "第${no}集")
        addProperty("videoUrl", "https://app.example/drama/$dramaId/$no.mp4")
        addProperty("coverUrl", drama.get("coverUrl").asString)
        addProperty("durationMs", 90_000)
        addProperty("transcodeStatus", 2)
        addProperty("current", no == watched)
        addProperty("watched", no < watched)
        addProperty("progressMs", if (no == watched) drama.get("progressMs").asInt else 0)
    }
}
