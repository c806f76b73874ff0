/*
 * Draws a white splash shape built from timed paths that appear as progress rises. Groups whose
 * window has ended are appended once to a single accumulated path. Groups that have started but
 * not finished are drawn separately, faded by their progress. A first group ending at 0 is an
 * always-visible base shape, and both loops stop at the first group not yet due, so groups must be
 * in ascending order.
 */
package com.dx.show.ui.widgets

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

class SplashPathDrawer(
    private val groups: List<SplashTimedPath>,
    private val strokeWidth: Float = 0f
) {

    private val path = Path()

    private val initialPath = groups.firstOrNull()?.takeIf { it.to == 0.0 }?.path

    /**
     * Skips the base group, which draw paints on its own.
     */
    private var drawnCount = if (initialPath != null) 1 else 0

    private var progress = 0.0

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeJoin = Paint.Join.ROUND
    }

    init {
        setProgress(0.0)
    }

    fun setProgress(progress: Double) {
        this.progress = progress
        // Appends each finished group exactly once; drawnCount only grows here.
        while (drawnCount < groups.size && groups[drawnCount].to <= progress) {
            path.addPath(groups[drawnCount].path)
            drawnCount++
        }
    }

    fun reset() {
        path.reset()
        drawnCount = if (initialPath != null) 1 else 0
    }

    fun draw(canvas: Canvas) {
        paint.alpha = 255
        initialPath?.let {
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.strokeWidth = 0.65f
            canvas.drawPath(it, paint)
        }
        paint.style = if (strokeWidth == 0f) Paint.Style.FILL else Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = strokeWidth
        canvas.drawPath(path, paint)
        for (i in drawnCount until groups.size) {
            val group = groups[i]
            if (progress > group.from) {
                val range = group.to - group.from
                // Alpha follows the group's fraction of progress, e.g. from 0.2, to 0.6 and
                // progress 0.5 give 0.3 / 0.4 × 255 = 191.
                paint.alpha = (((progress - group.from) / range) * 255)
                    .toInt()
                    .coerceIn(0, 255)
                canvas.drawPath(group.path, paint)
            } else {
                break
            }
        }
    }
}
