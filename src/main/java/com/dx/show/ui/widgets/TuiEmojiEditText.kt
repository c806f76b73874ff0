/*
 * An EditText that treats each emoji as one unit for editing. A text watcher runs EmojiHelper's
 * span replacement after every change, passing the current line height. Backspace is checked for
 * an emoji first, whether it comes through the IME connection wrapper or the hardware DEL key. If
 * EmojiHelper finds no emoji range at the selection, normal deletion runs. insertText and
 * deleteBackward serve an external picker: insertText accepts only keys EmojiHelper knows,
 * respects LengthFilters and leaves the caret after the inserted key.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText
import com.dx.show.app.core.util.EmojiHelper

class TuiEmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        // Registered in init so every edit gets emoji spans, including setText and insertText.
        addTextChangedListener(EmojiTextWatcher(context, this))
    }

    /**
     * Wraps the IME connection with mutable set to true so that soft-keyboard deletions reach
     * deleteEmoji first.
     */
    private class EmojiDeleteConnection(
        connection: InputConnection,
        private val editText: TuiEmojiEditText
    ) : InputConnectionWrapper(connection, true) {

        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Only a plain one-unit backspace with no forward deletion is intercepted; wider
            // deletions pass straight through.
            if (beforeLength == 1 && afterLength == 0 && editText.deleteEmoji()) {
                return true
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun deleteSurroundingTextInCodePoints(
            beforeLength: Int,
            afterLength: Int
        ): Boolean {
            // Same check for IMEs that delete by code points instead of chars.
            if (beforeLength == 1 && afterLength == 0 && editText.deleteEmoji()) {
                return true
            }
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength)
        }
    }

    private class EmojiTextWatcher(
        private val context: Context,
        private val editText: TuiEmojiEditText
    ) : TextWatcher {

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(editable: Editable?) {
            // A null Editable has nothing to span, so the change is ignored.
            if (editable == null) {
                return
            }
            EmojiHelper.replaceEmojiSpans(context, editable, editText.lineHeight)
        }
    }

    /**
     * Returns false when there is no text or no emoji range at the selection, so callers fall back
     * to ordinary deletion.
     */
    private fun deleteEmoji(): Boolean {
        val editable = text ?: return false
        val emojiRange = EmojiHelper.findEmojiRange(editable, selectionStart, selectionEnd)
            ?: return false
        editable.delete(emojiRange.start, emojiRange.endExclusive)
        return true
    }

    /**
     * Tries in order: a whole emoji, then any selected range, then the single code point before
     * the caret.
     */
    fun deleteBackward(): Boolean {
        if (deleteEmoji()) {
            return true
        }
        val editable = text ?: return false
        val selStart = selectionStart
        val selEnd = selectionEnd
        // A negative selection means there is no cursor, so nothing is deleted.
        if (selStart < 0 || selEnd < 0) {
            return false
        }
        if (selStart != selEnd) {
            editable.delete(minOf(selStart, selEnd), maxOf(selStart, selEnd))
            return true
        }
        if (selStart == 0) {
            return false
        }
        // Steps back one code point rather than one char, so a surrogate pair is removed whole:
        // caret 5 after a two-char code point gives target 3.
        val targetOffset = Character.offsetByCodePoints(editable, selStart, -1)
        editable.delete(targetOffset, selStart)
        return true
    }

    fun insertText(key: String) {
        // Keys unknown to EmojiHelper are ignored silently.
        if (EmojiHelper.getEmojiItem(key) == null) {
            return
        }
        // Creates and installs an empty Editable when the view has no text yet.
        val editable = this.text ?: Editable.Factory.getInstance().newEditable("").also {
            setText(it)
        }
        // Widens the selection so that a partly selected emoji is replaced whole.
        val replaceRange = EmojiHelper.expandSelectionToEmoji(editable, selectionStart, selectionEnd)
        val replaceStart = replaceRange.start
        val replaceEnd = replaceRange.endExclusive
        val lengthFilters = filters
            .mapNotNull { it as? InputFilter.LengthFilter }
        if (lengthFilters.isNotEmpty()) {
            val replacementLength = key.length
            // A LengthFilter returns non-null when it would trim or reject the input; the key is
            // then not inserted at all, rather than in part.
            lengthFilters.forEach { filter ->
                if (
                    filter.filter(
                        key,
                        0,
                        replacementLength,
                        editable,
                        replaceStart,
                        replaceEnd
                    ) != null
                ) {
                    return
                }
            }
        }

        val previousLength = editable.length
        editable.replace(replaceStart, replaceEnd, key)
        // Net change in length, which replace may make differ from key.length.
        val replacementLength = editable.length - previousLength
        // Equals replaceEnd plus the net change, i.e. the end of the new key: start 2, end 4, key
        // length 3 gives 2 + 2 + 1 = 5. coerceIn keeps it in bounds.
        val newSelection = (replaceStart + (replaceEnd - replaceStart) + replacementLength)
            .coerceIn(0, editable.length)
        setSelection(newSelection)
        requestFocus()
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // No wrapper is made when the base view offers no connection.
        val baseConnection = super.onCreateInputConnection(outAttrs) ?: return null
        return EmojiDeleteConnection(baseConnection, this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Hardware DEL removes a whole emoji; otherwise default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_DEL && deleteEmoji()) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
