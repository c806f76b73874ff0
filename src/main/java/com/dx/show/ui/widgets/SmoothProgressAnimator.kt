/*
 * Turns coarse position updates into smooth motion: each larger target is approached linearly from
 * the value currently shown, over the time since the previous target arrived. A first call, a
 * backward seek or a clock earlier than the start jumps straight to the target.
 */
package com.dx.show.ui.widgets

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

internal class SmoothProgressAnimator {
    private var lastTarget: Long? = null
    private var startValue = 0.0
    private var targetValue = 0.0
    private var startTimeNanos = 0L
    private var durationNanos = 0L

    fun update(positionMs: Long, durationMs: Long, frameTimeNanos: Long): Long {
        val safeDurationMs = durationMs.coerceAtLeast(0L)
        // Clamping to 0..duration makes a negative duration yield 0.
        val safePositionMs = positionMs.coerceIn(0L, safeDurationMs)
        val previousTarget = lastTarget
        val canContinue = previousTarget != null &&
            safePositionMs >= previousTarget &&
            frameTimeNanos >= startTimeNanos
        if (!canContinue) {
            targetValue = safePositionMs.toDouble()
            startValue = targetValue
            startTimeNanos = frameTimeNanos
            durationNanos = 0L
            lastTarget = safePositionMs
        } else if (safePositionMs != previousTarget) {
            startValue = valueAt(frameTimeNanos)
            targetValue = safePositionMs.toDouble()
            // 以两次目标更新之间的间隔作为插值时长
            durationNanos = (frameTimeNanos - startTimeNanos)
            startTimeNanos = frameTimeNanos
            lastTarget = safePositionMs
        }
        val animatedMs = valueAt(frameTimeNanos).toLong()
        return animatedMs.coerceIn(0L, safeDurationMs)
    }

    fun reset() {
        lastTarget = null
    }

    private fun valueAt(frameTimeNanos: Long): Double {
        // Zero duration, as after a jump, means no interpolation.
        if (durationNanos <= 0L) {
            return targetValue
        }
        val elapsedNanos = frameTimeNanos - startTimeNanos
        val progress = (elapsedNanos.toDouble() / durationNanos.toDouble())
            .coerceIn(0.0, 1.0)
        return startValue + (targetValue - startValue) * progress
    }
}
