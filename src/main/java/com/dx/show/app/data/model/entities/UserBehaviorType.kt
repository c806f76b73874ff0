/*
 * Gives each user action an integer code; AbnormalVideo alone uses -1, outside the 1 to 7 codes of
 * the rest.
 */
package com.dx.show.app.data.model.entities

enum class UserBehaviorType(val code: Int) {
    AbnormalVideo(-1),
    BrowseShortVideo(1),
    BrowseMoment(2),
    VisitProfile(3),
    Like(4),
    Favorite(5),
    Share(6),
    Comment(7),
}
