package com.dx.show.ui.widgets

import android.text.InputFilter
import android.text.Spanned
import com.dx.show.app.core.util.TextLengthCounter

/**
 * Keeps an editor's text within [maxLength] characters (counted by TextLengthCounter); input that
 * would go past it is cut to what still fits and [onExceeded] is told.
 */
class LengthLimitFilter(
    private val maxLength: Int = 50,
    private val onExceeded: () -> Unit,
) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = TextLengthCounter.count(dest) - TextLengthCounter.count(dest.subSequence(dstart, dend))
        val room = maxLength - kept
        val incoming = source.subSequence(start, end)
        if (TextLengthCounter.count(incoming) <= room) return null
        onExceeded()
        if (room <= 0) return ""
        return incoming.subSequence(0, Character.offsetByCodePoints(incoming, 0, room))
    }
}
