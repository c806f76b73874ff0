/*
 * Defines the closed set of payloads a live message can carry: comments, gifts, likes, products,
 * the link-mic invite, apply, join, reply and leave exchange, stream start and stop, and system
 * events. Gson maps snake_case JSON keys through SerializedName, and fields without it use their
 * own names. Because the interface is sealed, a when over a payload can be exhaustive.
 */
package com.dx.show.app.live

import com.google.gson.annotations.SerializedName

/**
 * 直播消息 payload 密封接口。
 */
sealed interface LiveMessagePayload {
    data class Comment(val content: String) : LiveMessagePayload
    data class Gift(val id: String, val name: String, val description: String = "", val imageUrl: String = "") : LiveMessagePayload
    /**
     * count defaults to 1 when built in code, so a single like needs no argument.
     */
    data class Like(val count: Int = 1) : LiveMessagePayload
    data class Product(val id: String, val title: String, val imageUrl: String = "", val price: String = "", val actionUrl: String = "") : LiveMessagePayload
    /**
     * Its fields are var, unlike every other payload here, so they can be changed after creation.
     */
    data class InviteLinkMic(
        @SerializedName("user_id") var userId: String,
        @SerializedName("anchor_id") var anchorId: String,
        @SerializedName("anchor_nick") var anchorNick: String,
        @SerializedName("anchor_avatar") var anchorAvatar: String
    ) : LiveMessagePayload
    /**
     * Other code can read only userId; the nick and avatar are private and show up only in
     * serialization, equals, hashCode and toString.
     */
    data class ApplyLinkMic(
        @SerializedName("user_id") val userId: String,
        @SerializedName("user_nick") private val userNick: String,
        @SerializedName("user_avatar") private val userAvatar: String
    ) : LiveMessagePayload
    data class JoinLinkMic(
        @SerializedName("user_id") val userId: String,
        @SerializedName("audio_only") val audioOnly: Boolean
    ) : LiveMessagePayload
    /**
     * userId is private, and audioOnly defaults to false when built in code.
     */
    data class HandleInviteLinkMic(
        @SerializedName("user_id") private val userId: String,
        val agree: Boolean,
        @SerializedName("audio_only") val audioOnly: Boolean = false
    ) : LiveMessagePayload
    data class HandleLinkMic(
        @SerializedName("user_id") val userId: String,
        val agree: Boolean
    ) : LiveMessagePayload
    data class LeaveLinkMic(
        @SerializedName("user_id") val userId: String
    ) : LiveMessagePayload
    data class Start(
        @SerializedName("pull_url") private val pullUrl: String = ""
    ) : LiveMessagePayload
    /**
     * A singleton with no fields, so every stop message compares equal.
     */
    data object Stop : LiveMessagePayload
    data class System(val event: LiveEvent) : LiveMessagePayload
}
