/*
 * Gives each content kind a fixed integer code, kept separate from the enum ordinal.
 */
package com.dx.show.app.data.model.entities

enum class UserBehaviorContentType(val code: Int) {
    ShortVideo(1),
    Moment(2),
    Live(3),
}
