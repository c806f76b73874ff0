package com.dx.show.app.data.repository

import app.network.Route
import rxhttp.wrapper.param.RxHttp

/**
 * 以 contentId 发起 POST 请求并解析 boolean 响应的 suspend 调用器。
 *
 * @param contentId 内容 id，<= 0 时拒绝发起请求
 * @param route 目标 [Route]
 * @param errorMessage 解析失败时的兜底文案
 */
internal class ContentLikeBoolCall(
    private val contentId: Long,
    private val route: Route,
    private val errorMessage: String,
) {
    suspend operator fun invoke(): Boolean {
        // Throws IllegalArgumentException before any network call when contentId is zero or
        // negative.
        require(contentId > 0L) { "内容信息异常" }
        val raw = RxHttp.postJson(route.getFullUrl())
            .add("contentId", contentId)
            .executeString()
        // Whether the call succeeded is decided by parseBooleanResponse; errorMessage is only its
        // fallback text.
        return ContentRepository.parseBooleanResponse(raw, errorMessage)
    }
}
