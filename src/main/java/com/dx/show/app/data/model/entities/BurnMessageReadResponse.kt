/*
 * Carries a claimed burn-after-reading message and picks its preview value.
 */
package com.dx.show.app.data.model.entities

/**
 * 阅后即焚消息领取响应。
 */
data class BurnMessageReadResponse(
    val contentType: Int = 0,
    val content: String? = null,
    val imageUrl: String? = null,
    val disappearSeconds: Int? = null,
    val status: Int? = null
) {
    /**
     * Type 1 returns content, type 2 imageUrl; blank or other types give null.
     */
    fun getPreviewValue(): String? {
        return when (contentType) {
            1 -> content
            2 -> imageUrl
            else -> null
        }?.takeIf { it.isNotBlank() }
    }
}
