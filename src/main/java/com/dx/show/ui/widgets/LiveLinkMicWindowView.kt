package com.dx.show.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.dx.show.databinding.ViewLiveLinkMicWindowBinding

/**
 * The small window of the guest on the link microphone in a live room: avatar, nickname and
 * whether the guest is on audio only or muted. Hidden while no state is bound; tapping the icon
 * asks to close the link.
 */
class LiveLinkMicWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val binding = ViewLiveLinkMicWindowBinding.inflate(LayoutInflater.from(context), this, true)

    var state: LiveLinkMicWindowState? = null
        private set

    init {
        isVisible = false
    }

    fun bind(state: LiveLinkMicWindowState?) {
        this.state = state
        isVisible = state != null
        if (state == null) return
        binding.avatar.setAvatar(state.avatar)
        binding.nameText.text = state.nickname.ifBlank { state.userId }
        binding.statusText.text = when {
            !state.microphoneOpened -> "已静音"
            state.audioOnly -> "语音连麦中"
            else -> "连麦中"
        }
        binding.timeText.isVisible = state.giftCount > 0
        binding.timeText.text = state.giftCount.toString()
        binding.micLayout.isSelected = state.voiceActive
    }

    fun setOnCloseListener(onClose: () -> Unit) {
        binding.icon.setOnClickListener { onClose() }
    }
}
