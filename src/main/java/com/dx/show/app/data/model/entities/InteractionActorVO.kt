/*
 * Gson maps an interaction actor, reading userId from either the "userId" or "id" JSON key.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class InteractionActorVO(
    @SerializedName(value = "userId", alternate = ["id"]) val userId: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
)
