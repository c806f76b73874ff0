/*
 * Picks the image an ImageView shows for a user avatar. A non-blank URL is used first, then a
 * usable drawable id, and otherwise a default drawable for the gender. That default is also passed
 * as the second and third arguments to the load helper. The three loaders differ only in the crop
 * helper they call, and the center-crop one uses list-style defaults.
 */
package com.dx.show.app.core.util

import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.logging.load
import app.logging.loadCenterCrop
import app.logging.loadCircleCrop
import app.resources.DrawableIds

@DrawableRes
fun defaultAvatarRes(gender: Gender): Int {
    return when (gender) {
        Gender.FEMALE -> DrawableIds.avatarFemale
        Gender.MALE -> DrawableIds.avatarMale
    }
}

fun ImageView.loadAvatar(
    avatarUrl: String? = null,
    @DrawableRes avatarRes: Int? = null,
    gender: Gender = Gender.FEMALE,
) {
    val placeholderRes = defaultAvatarRes(gender)
    load(
        resolveAvatarSource(avatarUrl, avatarRes) ?: placeholderRes,
        placeholderRes,
        placeholderRes,
    )
}

fun ImageView.loadCircleAvatar(
    avatarUrl: String? = null,
    @DrawableRes avatarRes: Int? = null,
    gender: Gender = Gender.FEMALE,
) {
    val placeholderRes = defaultAvatarRes(gender)
    loadCircleCrop(
        resolveAvatarSource(avatarUrl, avatarRes) ?: placeholderRes,
        placeholderRes,
        placeholderRes,
    )
}

fun ImageView.loadCenterCropAvatar(
    avatarUrl: String? = null,
    @DrawableRes avatarRes: Int? = null,
    gender: Gender = Gender.FEMALE,
) {
    // This loader uses the list-style defaults as its placeholder, not the ones from
    // defaultAvatarRes.
    val placeholderRes = when (gender) {
        Gender.FEMALE -> DrawableIds.listAvatarFemale
        Gender.MALE -> DrawableIds.listAvatarMale
    }
    // Default avatars are swapped for their list-style variants.
    val fallbackRes = when (avatarRes) {
        DrawableIds.avatarFemale -> DrawableIds.listAvatarFemale
        DrawableIds.avatarMale -> DrawableIds.listAvatarMale
        else -> avatarRes
    }
    loadCenterCrop(
        resolveAvatarSource(avatarUrl, fallbackRes) ?: placeholderRes,
        placeholderRes,
        placeholderRes,
    )
}

/**
 * Returns a String URL, an Int drawable id, or null so the caller falls back. For example, a URL
 * of " " with id 0 gives null, so the gender placeholder is shown.
 */
fun resolveAvatarSource(
    avatarUrl: String?,
    @DrawableRes avatarRes: Int?,
): Any? {
    return when {
        !avatarUrl.isNullOrBlank() -> avatarUrl
        avatarRes != null &&
            avatarRes != 0 &&
            avatarRes != DrawableIds.emptyAvatar -> avatarRes
        else -> null
    }
}

/**
 * Input is trimmed and lowercased, so " Male " gives MALE. Both "0" and "2" give FEMALE, and null
 * or unknown text gives defaultGender.
 */
fun String?.toGender(defaultGender: Gender = Gender.FEMALE): Gender {
    return when (this?.trim()?.lowercase()) {
        "male", "man", "m", "1", "gender_type_male", "男" -> Gender.MALE
        "female", "woman", "f", "0", "2", "gender_type_female", "女" -> Gender.FEMALE
        else -> defaultGender
    }
}
