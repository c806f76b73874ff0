package com.dx.show.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The letter index beside the contact lists: draws [letters] top to bottom and, while it is touched, reports
 * the letter under the finger to the listener (each new letter once) and when the touch starts and ends.
 */
class SideBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface SideBarListener {
        fun onLetterSelected(sideBarView: SideBarView, position: Int, currentY: Float, selectedValue: String?)
        fun onTouchStateChanged(sideBarView: SideBarView, isTouching: Boolean)
    }

    private var letters: List<String> = emptyList()

    private var listener: SideBarListener? = null
    private var selected = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 11f * resources.displayMetrics.scaledDensity
        color = Color.DKGRAY
    }

    fun setLetters(letters: List<String>) {
        this.letters = letters
        selected = -1
        invalidate()
    }

    fun setSideBarListener(listener: SideBarListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (letters.isEmpty()) return
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { index, letter ->
            paint.color = if (index == selected) Color.BLUE else Color.DKGRAY
            canvas.drawText(letter, width / 2f, cell * index + (cell - paint.ascent() - paint.descent()) / 2f, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || letters.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) listener?.onTouchStateChanged(this, true)
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.lastIndex)
                if (index != selected) {
                    selected = index
                    invalidate()
                    listener?.onLetterSelected(this, index, event.y, letters[index])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selected = -1
                invalidate()
                listener?.onTouchStateChanged(this, false)
            }
        }
        return true
    }
}
