/*
 * Maps gestures on a player row to its holder. A double tap likes, a confirmed single tap toggles
 * playback, and a long press requests play. onDown and both tap handlers return true.
 */
package com.dx.show.app.adapter

import android.view.GestureDetector
import android.view.MotionEvent

internal class PlayerGestureListener(
    private val holder: ShortDramaPlayerAdapter.ShortDramaPlayerViewHolder
) : GestureDetector.SimpleOnGestureListener() {

    override fun onDown(e: MotionEvent): Boolean = true

    override fun onDoubleTap(e: MotionEvent): Boolean {
        holder.triggerDoubleTapLike()
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        holder.invokePlayToggleFor()
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        holder.requestPlayFor()
    }
}
