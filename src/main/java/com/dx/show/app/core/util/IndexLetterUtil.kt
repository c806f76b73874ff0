/*
 * Derives A–Z index letters and sort keys for names by turning Han characters into ASCII Latin. It
 * uses one ICU Transliterator that is built lazily on first use and shared under a lock.
 */
package com.dx.show.app.core.util

import android.icu.text.Transliterator
import java.util.Locale

object IndexLetterUtil {
    private val transliteratorLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, ::createTransliterator)
    private val transliterator: Transliterator by transliteratorLazy

    fun getIndexLetter(name: String): String {
        val trimmed = name.trim()
        if (trimmed.isEmpty()) return "#"

        val firstChar = trimmed.first()
        val ch = when {
            firstChar in 'A'..'Z' || firstChar in 'a'..'z' -> firstChar.uppercaseChar()
            // A Han first character takes the first letter of its Latin transliteration.
            Character.UnicodeScript.of(firstChar.code) == Character.UnicodeScript.HAN ->
                transliterate(firstChar.toString()).firstOrNull { it.isLetter() }?.uppercaseChar()
            else -> null
        }
        // Digits, other scripts and transliterations with no letter fall back to "#".
        return if (ch != null && ch in 'A'..'Z') ch.toString() else "#"
    }

    fun toSortKey(name: String): String =
        transliterate(name.trim()).uppercase(Locale.ROOT)

    /**
     * All calls are serialised on the single shared instance.
     */
    private fun transliterate(text: String): String =
        synchronized(transliterator) { transliterator.transliterate(text) }

    private fun createTransliterator(): Transliterator =
        Transliterator.getInstance("Han-Latin; Latin-Ascii")
}
