/*
 * Appends each given text, including its spans, to the wrapped builder.
 */
package com.dx.show.app.adapter

import android.text.SpannableStringBuilder

class SpannableAppender(private val builder: SpannableStringBuilder) : (CharSequence) -> Unit {
    override fun invoke(value: CharSequence) {
        builder.append(value)
    }
}
