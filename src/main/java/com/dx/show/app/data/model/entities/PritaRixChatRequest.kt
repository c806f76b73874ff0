package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * 请求体：
 *   `{ messages, model?, thinking_enabled?, reasoning_effort?, max_tokens? }`
 */
data class PritaRixChatRequest(
    val messages: List<PritaRixMessageRequest>,
    val model: String? = null,
    @SerializedName("thinking_enabled") val thinkingEnabled: Boolean? = true,
    @SerializedName("reasoning_effort") val reasoningEffort: String? = null,
    @SerializedName("max_tokens") val maxTokens: Int? = null,
)
