/*
 * One outgoing chat message; reasoningContent maps to the JSON key reasoning_content, and name and
 * reasoningContent default to null.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class PritaRixMessageRequest(
    val role: PritaRixChatRole,
    val content: String,
    val name: String? = null,
    @SerializedName("reasoning_content")
    val reasoningContent: String? = null,
)
