/*
 * Defines two refresh events, ShortVideo and SocialNote, each carrying a shouldRefreshHome flag;
 * toString prints the short label, for example "ShortVideo(shouldRefreshHome=true)".
 */
package com.dx.show.app.data.repository

sealed interface HomeRefreshEvent {
    data class ShortVideoRefreshEvent(
        val shouldRefreshHome: Boolean,
    ) : HomeRefreshEvent {
        override fun toString(): String = "ShortVideo(shouldRefreshHome=$shouldRefreshHome)"
    }

    data class SocialNoteRefreshEvent(
        val shouldRefreshHome: Boolean,
    ) : HomeRefreshEvent {
        override fun toString(): String = "SocialNote(shouldRefreshHome=$shouldRefreshHome)"
    }
}
