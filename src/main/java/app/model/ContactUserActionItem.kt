/*
 * Immutable display data for a user row with an action button. Only the avatar, nickname,
 * signature and action text must be given.
 */
package app.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import app.resources.ColorIds
import app.resources.DrawableIds

/**
 * Action text color and background default to shared resource ids unless overridden.
 */
data class ContactUserActionItem(
    @param:DrawableRes val avatarRes: Int,
    val nickname: String,
    val signature: String,
    val actionText: String,
    val trailingText: String? = null,
    val showAvatar: Boolean = true,
    val showSignature: Boolean = true,
    @param:ColorRes val actionTextColorRes: Int = ColorIds.defaultActionTextColor,
    @param:DrawableRes val actionBackgroundRes: Int = DrawableIds.defaultActionBackground
)
