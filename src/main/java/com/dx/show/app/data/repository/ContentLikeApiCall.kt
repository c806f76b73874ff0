package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.parseApiResponse
import app.error.AppException
import app.logging.CrashLogger
import app.network.Route
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import rxhttp.wrapper.param.RxHttp

/**
 * 点赞类端点的 boolean 响应 suspend 调用器。
 *
 * 把 `JsonElement` 当 [parseApiResponse] 的 `dataType`（接受任意 JSON 形态）。
 *
 * @param contentId 内容 id，<= 0 时拒绝发起请求
 * @param route 目标 [Route]
 * @param errorMessage envelope `success = false` 且无 msg 时的兜底文案
 */
internal class ContentLikeApiCall(
    private val contentId: Long,
    private val route: Route,
    private val errorMessage: String,
) {
    /**
     * 发起请求；envelope `success = false` 时抛出 [AppException]，否则返回 true。
     */
    suspend operator fun invoke(): Boolean {
        require(contentId > 0L) { "内容信息异常" }
        val raw = RxHttp.postJson(route.getFullUrl())
            .add("contentId", contentId)
            .executeString()
        // JsonElement accepts any data shape, so only the envelope fields are checked and the
        // payload is ignored.
        val envelope = raw.parseApiResponse<JsonElement>(
            errorMessage,
            object : TypeToken<JsonElement>() {}.type,
        )
        // Only an explicit false is a rejection; a null success falls through and returns true.
        if (envelope.success == false) {
            CrashLogger.warn("PortalNoteRepository", "content like rejected: code=${envelope.code}")
            // A missing code becomes -1 and a missing msg falls back to errorMessage.
            throw AppException.FACTORY.create(
                code = envelope.code ?: -1,
                rawMessage = envelope.msg ?: errorMessage,
            )
        }
        return true
    }
}
