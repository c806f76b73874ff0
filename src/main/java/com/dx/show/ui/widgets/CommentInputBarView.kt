/*
 * Builds a horizontal comment bar from an inflated binding, exposes its text field and action
 * icons, and keeps three flags that later calls combine. A blocked state swaps the text field for
 * a hint view with the same padding and disables every action icon. The voice-to-text icon's
 * visibility and enabled state depend on both its shown and loading flags. setVoiceToTextLoading
 * and setInteractionBlocked each recompute that state from both flags, so they may be called in
 * either order.
 */
package com.dx.show.ui.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.resources.AppResources
import com.dx.show.databinding.ViewCommentInputBarBinding

class CommentInputBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val binding = ViewCommentInputBarBinding.inflate(LayoutInflater.from(context), this, true)

    private var interactionBlocked = false
    private var voiceToTextVisible = false
    private var voiceToTextLoading = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    val inputView: TuiEmojiEditText
        get() = binding.etCommentInput

    val atView: ImageView
        get() = binding.ivAtUser

    val emojiView: ImageView
        get() = binding.ivEmoji

    val imageView: ImageView
        get() = binding.ivImage

    val voiceToTextView: ImageView
        get() = binding.ivVoiceToText

    fun setHintText(@StringRes resId: Int) {
        binding.etCommentInput.setHint(resId)
    }

    /**
     * A null message unblocks the bar; any other message is shown in the hint in place of the text
     * field.
     */
    fun setInteractionBlocked(message: String?) {
        interactionBlocked = message != null
        binding.tvInputBlockedHint.text = message
        // The hint copies the field's current padding so its text lines up; a later
        // setVoiceToTextActionVisible changes only the field's end padding, not the hint's.
        binding.tvInputBlockedHint.setPaddingRelative(
            binding.etCommentInput.paddingStart,
            binding.etCommentInput.paddingTop,
            binding.etCommentInput.paddingEnd,
            binding.etCommentInput.paddingBottom
        )
        binding.tvInputBlockedHint.isVisible = interactionBlocked
        // isInvisible keeps the field's space, so the bar does not change size while the hint
        // shows.
        binding.etCommentInput.isInvisible = interactionBlocked
        binding.etCommentInput.isEnabled = !interactionBlocked
        listOf(binding.ivAtUser, binding.ivImage, binding.ivEmoji, binding.ivVoiceToText).forEach {
            it.isEnabled = !interactionBlocked
            it.isClickable = !interactionBlocked
            // Long clicks stay enabled only on the voice-to-text icon, and only while the bar is
            // unblocked.
            it.isLongClickable = !interactionBlocked && it == binding.ivVoiceToText
        }
        // Reapplied after the loop so that an ongoing load keeps the icon disabled.
        binding.ivVoiceToText.isEnabled = !voiceToTextLoading && !interactionBlocked
    }

    fun setAtActionVisible(visible: Boolean) {
        binding.ivAtUser.isVisible = visible
    }

    fun setImageActionVisible(visible: Boolean) {
        binding.ivImage.isVisible = visible
    }

    fun setEmojiActionVisible(visible: Boolean) {
        binding.ivEmoji.isVisible = visible
    }

    fun setVoiceToTextActionVisible(visible: Boolean) {
        voiceToTextVisible = visible
        updateVoiceToTextVisibility()
        // The field's end padding switches between two dimensions depending on whether the voice
        // icon is shown.
        binding.etCommentInput.setPaddingRelative(
            binding.etCommentInput.paddingStart,
            binding.etCommentInput.paddingTop,
            resources.getDimensionPixelSize(
                if (visible) AppResources.DimenIds.commentInputPaddingEndWithVoice else AppResources.DimenIds.commentInputPaddingEnd
            ),
            binding.etCommentInput.paddingBottom
        )
    }

    fun setVoiceToTextLoading(loading: Boolean) {
        voiceToTextLoading = loading
        updateVoiceToTextVisibility()
        binding.ivVoiceToText.isEnabled = !loading && !interactionBlocked
    }

    /**
     * Without the multi-line flag the field stays single-line and the keyboard offers a Send
     * action.
     */
    fun configureInputField() {
        binding.etCommentInput.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
        binding.etCommentInput.imeOptions = EditorInfo.IME_ACTION_SEND
    }

    private fun updateVoiceToTextVisibility() {
        // While loading, the icon is INVISIBLE rather than GONE, so it keeps its space while the
        // progress indicator shows.
        binding.ivVoiceToText.visibility = when {
            !voiceToTextVisible -> GONE
            voiceToTextLoading -> INVISIBLE
            else -> VISIBLE
        }
        binding.progressVoiceToText.isVisible = voiceToTextVisible && voiceToTextLoading
    }

}

// The binding names its views by position; these give them the roles this bar uses.
private val ViewCommentInputBarBinding.etCommentInput get() = inputEdit
private val ViewCommentInputBarBinding.ivAtUser get() = firstIcon
private val ViewCommentInputBarBinding.ivEmoji get() = secondIcon
private val ViewCommentInputBarBinding.ivImage get() = thirdIcon
private val ViewCommentInputBarBinding.ivVoiceToText get() = fourthIcon
private val ViewCommentInputBarBinding.progressVoiceToText get() = progressBar
private val ViewCommentInputBarBinding.tvInputBlockedHint get() = sendText
