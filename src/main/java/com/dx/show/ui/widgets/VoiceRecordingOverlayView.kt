package com.dx.show.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shown while a voice message is recorded with the finger held down. Where the finger is when it
 * lifts decides the [releaseAction]: over the upper left the recording is cancelled, over the upper
 * right it is turned into text, anywhere else it is sent as a voice message.
 */
class VoiceRecordingOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class ReleaseAction { CANCEL, SEND_VOICE, TRANSCRIBE }

    var releaseAction: ReleaseAction = ReleaseAction.SEND_VOICE
        private set

    private var secondsRemaining: Int? = null
    private var amplitude = 0.0
    private val hintText = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    init {
        setBackgroundColor(Color.argb(0x99, 0, 0, 0))
        addView(hintText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        render()
    }

    fun resetState() {
        releaseAction = ReleaseAction.SEND_VOICE
        secondsRemaining = null
        amplitude = 0.0
        render()
    }

    fun setSecondsRemaining(seconds: Int) {
        secondsRemaining = seconds
        render()
    }

    fun updateAmplitude(value: Double) {
        amplitude = value
    }

    /** Screen coordinates of the finger. */
    fun updatePointer(rawX: Float, rawY: Float) {
        val location = IntArray(2).also { getLocationOnScreen(it) }
        val x = rawX - location[0]
        val y = rawY - location[1]
        releaseAction = when {
            width == 0 || height == 0 || y >= height / 2f -> ReleaseAction.SEND_VOICE
            x < width / 2f -> ReleaseAction.CANCEL
            else -> ReleaseAction.TRANSCRIBE
        }
        render()
    }

    private fun render() {
        val action = when (releaseAction) {
            ReleaseAction.CANCEL -> "松开取消"
            ReleaseAction.TRANSCRIBE -> "松开转文字"
            ReleaseAction.SEND_VOICE -> "松开发送"
        }
        hintText.text = secondsRemaining?.let { "$action（${it}s）" } ?: action
    }
}
