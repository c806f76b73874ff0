/*
 * Gives each of the two watch scenes a fixed integer value: FEED is 1, ROOM is 2.
 */
package com.dx.show.app.data.model.entities

enum class LiveWatchScene(val value: Int) {
    FEED(1),
    ROOM(2)
}
