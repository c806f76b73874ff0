package app.ui

import android.view.View

/** 隐藏安全地隐藏视图（为 null 时忽略）。 */
fun View?.hideView() {
    // GONE rather than INVISIBLE, so hidden views take no space.
    this?.visibility = View.GONE
}

/** 显示安全地显示视图（为 null 时忽略）。 */
fun View?.showView() {
    this?.visibility = View.VISIBLE
}

/** 根据布尔值决定显示或隐藏视图。 */
fun View?.setViewVisible(visible: Boolean) {
    if (visible) showView() else hideView()
}

/** [setViewVisible] for callers that pass the view. */
@JvmName("setViewVisibleOf")
fun setViewVisible(view: View?, visible: Boolean) = view.setViewVisible(visible)
