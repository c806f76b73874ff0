/*
 * One choice inside a streamed chunk, holding its partial delta; finishReason maps to JSON
 * finish_reason.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class PritaRixStreamChoice(
    val index: Int? = null,
    val delta: PritaRixStreamDeltaContent? = null,
    @SerializedName("finish_reason")
    val finishReason: String? = null,
)
