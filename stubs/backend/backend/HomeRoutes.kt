/*
 * Backend stand-in, the home routes (app.network.FeedbackEndpoints): suggestions and reports of content or users,
 * kept per reporter in memory.
 */
package backend

import com.google.gson.JsonObject

object HomeRoutes {
    private val feedback = java.util.WeakHashMap<BackendState, MutableList<JsonObject>>()

    /** Feedback received so far, each with the sender's id under "userId". */
    fun feedback(state: BackendState): List<JsonObject> = synchronized(feedback) { feedback[state].orEmpty().toList() }

    fun register(r: Router) {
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
