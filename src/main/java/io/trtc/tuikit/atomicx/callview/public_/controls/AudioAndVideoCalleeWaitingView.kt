/*
 * Shows the incoming-call waiting controls with reject and answer buttons, inflating its layout on
 * first attach and forwarding taps to the shared CallStore. Tapping reject shows a loading
 * animation on the reject icon, dims and disables answer, then rejects the call; tapping answer
 * accepts only while answer is still enabled.
 */
package io.trtc.tuikit.atomicx.callview.public_.controls

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.core.content.ContextCompat

import com.trtc.tuikit.common.imageloader.ImageLoader

import io.trtc.tuikit.atomicx.R
import io.trtc.tuikit.atomicxcore.api.call.CallStore

class AudioAndVideoCalleeWaitingView(context: Context) : RelativeLayout(context) {
    /**
     * Keeps the layout from being inflated a second time if the view is detached and reattached.
     */
    private var isViewInitialized = false
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Makes the view fill its parent on every attach; nothing changes if no layout params have
        // been set yet.
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        if (!isViewInitialized) {
            isViewInitialized = true
            initView()
        }
    }

    private fun initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.callview_function_view_invited_waiting, this)

        val llReject: LinearLayout = findViewById<LinearLayout>(R.id.ll_reject)
        val llAnswer: LinearLayout = findViewById<LinearLayout>(R.id.ll_answer)
        val imgReject = findViewById<ImageFilterView>(R.id.img_reject)

        llAnswer?.isEnabled = true
        llReject.setOnClickListener {
            // A roundPercent of 1.0 clips the reject icon to a full circle behind the red
            // background and loading GIF.
            imgReject.roundPercent = 1.0f
            imgReject.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.callview_button_bg_red))
            ImageLoader.loadGif(getContext(), imgReject, R.drawable.callview_hangup_loading)
            llAnswer.isEnabled = false
            llAnswer.alpha = 0.8f
            CallStore.shared.reject(null)
        }
        llAnswer?.setOnClickListener {
            // Answering is disabled once reject has been tapped
            if (!llAnswer.isEnabled) return@setOnClickListener
            CallStore.shared.accept(null)
        }
    }
}
