package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and Gson leaves absent
 * keys at these empty values. Each alternate name accepts the snake_case or short key; when both
 * spellings appear, Gson keeps whichever comes last in the JSON.
 */
data class LoginResult(
    val sub: String = "",
    val clientId: String = "",
    @SerializedName(value = "imToken", alternate = ["im"])
    val userSig: String = "",
    val iss: String = "",
    @SerializedName(value = "tokenType", alternate = ["token_type"])
    val tokenType: String = "",
    @SerializedName(value = "accessToken", alternate = ["access_token"])
    val accessToken: String = "",
    @SerializedName(value = "refreshToken", alternate = ["refresh_token"])
    val refreshToken: String = "",
    val aud: List<String> = emptyList(),
    val license: String = "",
    val nbf: String = "",
    @SerializedName(value = "userInfo", alternate = ["user_info"])
    val userInfo: LoginUserInfo = LoginUserInfo(),
    @SerializedName(value = "userId", alternate = ["user_id"])
    val userId: String = "",
    val tenantId: String = "",
    val oauthId: String = "",
    val avatar: String = "",
    val authority: String = "",
    @SerializedName(value = "userName", alternate = ["username"])
    val username: String = "",
    val account: String = "",
    val scope: List<String> = emptyList(),
    val exp: String = "",
    @SerializedName(value = "expiresIn", alternate = ["expires_in"])
    val expiresIn: String = "",
    val iat: String = "",
    val jti: String = "",
    val imUserId: String = "",
    val imSdkAppId: Long = 0L,
    val imExpiresIn: Long = 0L,
    val imExpireAt: Long = 0L,
)
