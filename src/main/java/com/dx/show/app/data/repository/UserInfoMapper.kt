package com.dx.show.app.data.repository

import com.dx.show.app.core.util.ShowNameFormatter
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.LoginUserInfo
import com.dx.show.app.data.model.entities.normalized

internal fun AppUserInfo.toUserProfile(): AirportRegion = buildUserProfile(this)

internal fun LoginResult.mergeProfile(profile: AirportRegion?): LoginResult {
    // Without a profile, only normalization is applied.
    if (profile == null) return normalized()
    // A missing userInfo starts from a default LoginUserInfo. good, follower, fans, isAnchor and
    // promotionBeta always come from profile, even when they are zero or false.
    val currentUserInfo = userInfo ?: LoginUserInfo()
    // Blank profile values fall back to the current user info
    val updatedInfo = LoginUserInfo(
        password = currentUserInfo.password,
        username = currentUserInfo.username.orEmpty(),
        authorities = currentUserInfo.authorities.orEmpty(),
        accountNonExpired = currentUserInfo.accountNonExpired,
        accountNonLocked = currentUserInfo.accountNonLocked,
        credentialsNonExpired = currentUserInfo.credentialsNonExpired,
        enabled = currentUserInfo.enabled,
        attributes = currentUserInfo.attributes.orEmpty(),
        id = currentUserInfo.id.orEmpty(),
        deptId = currentUserInfo.deptId.orEmpty(),
        phone = profile.phone.orEmpty().ifBlank { null } ?: currentUserInfo.phone.orEmpty(),
        phoneCode = (profile.phoneCode.ifBlank { null } ?: currentUserInfo.phoneCode).orEmpty(),
        name = currentUserInfo.name.orEmpty(),
        nickname = profile.nickname.ifBlank { null } ?: currentUserInfo.nickname,
        avatar = profile.avatar.ifBlank { null } ?: currentUserInfo.avatar,
        gender = profile.gender.ifBlank { null } ?: currentUserInfo.gender,
        selfSignature = profile.selfSignature.ifBlank { null } ?: currentUserInfo.selfSignature,
        allowType = profile.allowType.ifBlank { null } ?: currentUserInfo.allowType,
        xcAccount = profile.xcAccount.ifBlank { null } ?: currentUserInfo.xcAccount,
        good = profile.good,
        follower = profile.follower,
        fans = profile.fans,
        isAnchor = profile.isAnchor,
        promotionBeta = profile.promotionBeta
    )
    // Normalizing after the copy gives the merged result the same treatment as the no-profile
    // path.
    return copy(userInfo = updatedInfo).normalized()
}

private fun buildUserProfile(info: AppUserInfo): AirportRegion {
    // Only 1 and 2 map to gender keys. Any other value, including null, gives "".
    val genderValue = when (info.sex) {
        1 -> "Gender_Type_Male"
        2 -> "Gender_Type_Female"
        else -> ""
    }
    // A blank nickname falls back to the formatted showId, then to id, then to "".
    val displayName = info.nickname.orEmpty().ifBlank {
        ShowNameFormatter.formatShowIdText(info.showId?.toString() ?: info.id?.toString().orEmpty())
    }
    // xcAccount prefers showId over account.
    return AirportRegion(
        phone = info.phone.orEmpty(),
        phoneCode = info.phoneCode.orEmpty(),
        nickname = displayName,
        avatar = info.avatar.orEmpty(),
        gender = genderValue,
        selfSignature = info.signature.orEmpty(),
        xcAccount = info.showId?.toString() ?: info.account.orEmpty(),
        good = info.likedCount.toIntClamped(),
        follower = info.followingCount.toIntClamped(),
        fans = info.fansCount.toIntClamped(),
        isAnchor = info.isAnchor,
        promotionBeta = info.promotionBeta
    )
}

/**
 * Likes map to good and following count maps to follower.
 */
internal fun AppUserInfo.toUserCounts(): MineStatistics {
    return MineStatistics(
        good = likedCount.toIntClamped(),
        fans = fansCount.toIntClamped(),
        follower = followingCount.toIntClamped(),
    )
}
