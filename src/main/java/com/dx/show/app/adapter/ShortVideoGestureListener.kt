/*
 * Sends touch gestures on a short-video page to its view holder: double tap, long press to fast
 * forward, and a confirmed single tap to toggle playback.
 */
package com.dx.show.app.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import com.dx.show.app.adapter.FeedVideoPagerAdapter.ShortVideoFeedViewHolder

internal class ShortVideoGestureListener(
    private val holder: ShortVideoFeedViewHolder
) : GestureDetector.SimpleOnGestureListener() {
    /**
     * Claiming the down event keeps the rest of the gesture coming, so taps and long presses can
     * be detected.
     */
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onDoubleTap(e: MotionEvent): Boolean = holder.handleDoubleTap().let { true }

    override fun onLongPress(e: MotionEvent) { holder.startFastForward() }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean = holder.togglePlay().let { true }
}
