/*
 * A pending flag ties setLoading, a delayed runnable and a detach listener together; the runnable
 * shows the view only if the flag is still set when it runs.
 */
package com.dx.show.ui.widgets

import android.view.View

/**
 * 加载指示器延迟显示控制器
 *
 * 延迟显示 GONE→VISIBLE，立即隐藏 VISIBLE→GONE。
 * 快速加载（< 阈值）时指示器不出现，避免闪烁。
 */
class DelayedProgressController(
    private val view: View
) {
    private var pending = false

    private val hideRunnable = Runnable {
        if (pending) {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * Detaching clears pending and hides the view.
     */
    init {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                setLoading(false)
            }
        })
    }

    /**
     * 设置加载状态
     * @param loading true = 启动延迟显示，false = 立即隐藏
     */
    fun setLoading(loading: Boolean) {
        if (!loading) {
            pending = false
            view.removeCallbacks(hideRunnable)
            view.visibility = View.GONE
        } else if (!pending) {
            pending = true
            view.postDelayed(hideRunnable, 2000L)
        }
    }

    companion object
}
