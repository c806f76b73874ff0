package com.dx.show.app.core.util

/** Length of a text as the user sees it: one per character, so an emoji made of a surrogate pair counts once. */
object TextLengthCounter {
    fun count(text: CharSequence): Int = Character.codePointCount(text, 0, text.length)
}
