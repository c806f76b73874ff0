package com.dx.show.app.core.util

/** A new-moment notice received as a message: who published which moment, when, with which avatar. */
object SocialMomentNotificationParser {
    data class ParsedSocialMomentNotification(
        val publisherUid: String,
        val momentId: String,
        val publishedAt: Long,
        val publisherAvatar: String,
    )
}
