package com.dx.show.app.viewmodel

/** Which list a feed detail page was opened from, so it can page further through that list. */
enum class FeedSource {
    NONE,
    HOME_PLAYBACK,
    PROFILE,
    NEARBY,
    HISTORY,
    FOLLOW
}
