/*
 * Holds a user's profile and follow state read from JSON by Gson, which fills userId from the
 * "userId" or "id" key.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class ContentUserVO(
    @SerializedName(value = "userId", alternate = ["id"])
    val userId: Long? = null,
    val showId: Long? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val following: Boolean = false,
    val signature: String? = null
)
