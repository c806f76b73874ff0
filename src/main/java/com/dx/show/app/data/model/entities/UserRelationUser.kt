/*
 * Describes one user's profile fields together with follow, friend and block flags, and every
 * property has a default.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class UserRelationUser(
    @SerializedName(value = "userId", alternate = ["id"]) val userId: Long? = null,
    val showId: Long? = null,
    val username: String? = null,
    val phone: String? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val name: String? = null,
    val signature: String? = null,
    val following: Boolean = false,
    val followedBy: Boolean = false,
    val friend: Boolean = false,
    val blocked: Boolean = false,
    val followTime: String? = null
)
