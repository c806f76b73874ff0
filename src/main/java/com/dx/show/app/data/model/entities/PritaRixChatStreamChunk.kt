/*
 * One streamed response piece; constructor defaults leave choices empty and the other fields null.
 */
package com.dx.show.app.data.model.entities

data class PritaRixChatStreamChunk(
    val id: String? = null,
    val model: String? = null,
    val choices: List<PritaRixStreamChoice> = emptyList(),
)
