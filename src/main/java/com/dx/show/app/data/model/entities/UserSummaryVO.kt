/*
 * Summarises a user profile plus device and client fields; every property has a default, so unset
 * values stay null or false.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class UserSummaryVO(
    @SerializedName(value = "userId", alternate = ["id"]) val userId: Long? = null,
    val showId: Long? = null,
    val nickname: String? = null,
    val signature: String? = null,
    val avatar: String? = null,
    val isAnchor: Boolean = false,
    val deviceId: String? = null,
    val model: String? = null,
    val channel: String? = null,
    val clientId: String? = null
)
