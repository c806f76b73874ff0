/*
 * Incremental content of a streamed choice; role stays a raw string here, not the PritaRixChatRole
 * enum used in requests.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class PritaRixStreamDeltaContent(
    val role: String? = null,
    val content: String? = null,
    @SerializedName("reasoning_content")
    val reasoningContent: String? = null,
)
