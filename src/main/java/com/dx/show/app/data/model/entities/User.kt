/*
 * Holds a user profile record mapped from JSON by Gson. Every field is nullable and defaults to
 * null, so a key missing from the payload leaves that field null rather than failing.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

data class User(

    @SerializedName(value = "birth", alternate = ["birthday"])
    val birth: String? = null,
    val city: String? = null,
    val gender: String? = null,
    val growth: Int? = null,
    val sign: String? = null,
    @SerializedName(value = "icon")
    val icon: String? = null,
    val avatar: String? = null,
    val bgIcon: String? = null,
    @SerializedName(value = "accid")
    val accid: String? = null,
    val userId: String? = null,
    val integration: Int? = null,
    val job: String? = null,
    val email: String? = null,
    @SerializedName(value = "name")
    val name: String? = null,
    val nickname: String? = null,
    @SerializedName(value = "mobile")
    val mobile: String? = null,
    val phone: String? = null,
    val sourceType: Int? = null,
    val token: String? = null,
    val username: String? = null
)
