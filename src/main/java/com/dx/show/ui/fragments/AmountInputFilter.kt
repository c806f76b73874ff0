package com.dx.show.ui.fragments

import android.text.InputFilter
import android.text.Spanned

// Keeps an edit only if the resulting text still matches the amount pattern.
object AmountInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
        // The edit is tested on the text it would produce; null accepts it, and returning the
        // replaced span of dest keeps the old text.
        return if (result.matches(WalletFragment.amountPattern)) null else dest.subSequence(dstart, dend)
    }
}
