package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName
import com.dx.show.app.core.util.ShowNameFormatter as NicknameResolver
import com.dx.show.app.core.util.PhoneNumberValidator as PhoneUtils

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

fun LoginResult.normalized(): LoginResult {
    // A missing userInfo becomes an empty LoginUserInfo, so the normalized result never holds a
    // null userInfo.
    val userInfo = userInfoOrNull()?.normalized() ?: LoginUserInfo()
    // Falls back to userInfo.id so that imUserId below can reuse the same fallback.
    val normalizedUserId = userId.safeText().ifBlank { userInfo.id.safeText() }
    return copy(
        sub = sub.safeText(),
        clientId = clientId.safeText(),
        userSig = userSig.safeText(),
        iss = iss.safeText(),
        tokenType = tokenType.safeText(),
        accessToken = accessToken.safeText(),
        refreshToken = refreshToken.safeText(),
        aud = aud.orEmpty(),
        license = license.safeText(),
        nbf = nbf.safeText(),
        userInfo = userInfo,
        userId = normalizedUserId,
        tenantId = tenantId.safeText(),
        oauthId = oauthId.safeText(),
        avatar = avatar.safeText().ifBlank { userInfo.avatar.safeText() },
        authority = authority.safeText(),
        username = username.safeText().ifBlank { userInfo.username.safeText() },
        account = account.safeText(),
        scope = scope.orEmpty(),
        exp = exp.safeText(),
        expiresIn = expiresIn.safeText(),
        iat = iat.safeText(),
        jti = jti.safeText(),
        imUserId = imUserId.safeText().ifBlank { normalizedUserId }
    )
}

/**
 * Picks the first non-blank of userId, userInfo.id, username and userInfo.phone, each trimmed; it
 * returns an empty string when all four are blank.
 */
fun LoginResult.sessionAccountKey(): String {
    val userInfo = userInfoOrNull()
    return userId.safeText().trim()
        .ifBlank { userInfo?.id.safeText().trim() }
        .ifBlank { username.safeText().trim() }
        .ifBlank { userInfo?.phone.safeText().trim() }
}

/**
 * A session counts as usable only with a token type, both tokens and some account key present.
 */
fun LoginResult.hasValidSessionFields(): Boolean {
    return tokenType.safeText().isNotBlank() &&
        accessToken.safeText().isNotBlank() &&
        refreshToken.safeText().isNotBlank() &&
        sessionAccountKey().isNotBlank()
}

fun LoginResult.imLoginUserId(): String {
    return imUserId.safeText().ifBlank { userId.safeText() }
}

fun LoginResult.displayNickname(): String {
    val userInfo = userInfoOrNull()
    return userInfo?.nickname.safeText()
        .ifBlank { null }
        ?: displayShowId()
            .ifBlank { userId.safeText() }
            .let(NicknameResolver::formatShowIdText)
}

/**
 * Blank values are skipped, so the precedence is xcAccount, account, username, then userId.
 */
fun LoginResult.displayShowId(): String {
    val userInfo = userInfoOrNull()
    return userInfo?.xcAccount.safeText()
        .ifBlank { null }
        ?: account.safeText()
            .ifBlank { null }
        ?: username.safeText()
            .ifBlank { null }
        ?: userId.safeText()
}

fun LoginResult.displayAvatar(): String {
    val userInfo = userInfoOrNull()
    return userInfo?.avatar.safeText()
        .ifBlank { avatar.safeText() }
}

fun LoginResult.displaySignature(): String {
    val userInfo = userInfoOrNull()
    return userInfo?.selfSignature.safeText()
}

/**
 * Any gender value other than the two known constants, including null, gives an empty label.
 */
fun LoginResult.displayGenderLabel(): String {
    val userInfo = userInfoOrNull()
    return when (userInfo?.gender.safeText()) {
        "Gender_Type_Male" -> "男"
        "Gender_Type_Female" -> "女"
        else -> ""
    }
}

private fun LoginResult.userInfoOrNull(): LoginUserInfo? {
    return userInfo
}

// Non-string values and null become an empty string.
private fun Any?.safeText(): String {
    return (this as? String).orEmpty()
}

/**
 * Only the listed fields are normalized; the rest are copied unchanged.
 */
private fun LoginUserInfo.normalized(): LoginUserInfo {
    return copy(
        username = username.safeText(),
        authorities = authorities.orEmpty(),
        attributes = attributes.orEmpty(),
        id = id.safeText(),
        deptId = deptId.safeText(),
        phone = phone.safeText(),
        phoneCode = PhoneUtils.normalizeCountryCode(phoneCode.safeText()),
        name = name.safeText()
    )
}
