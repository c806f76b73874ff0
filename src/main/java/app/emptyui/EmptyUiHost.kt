package app.emptyui

import android.view.View
import app.logging.getStringRes
import app.resources.StringIds as CommonStrings

/**
 * EmptyUiHost
 *
 * 空数据显示能力（Capability）。
 */
interface EmptyUiHost {

    /**
     * 当前页面的空态 View，默认 null。
     */
    val emptyView: View? get() = null

    /**
     * 空数据占位视图，默认 null。
     */
    fun getPlaceholderView(): View? = null

    /**
     * 标题栏 View，默认 null。
     */
    fun getTitleBarView(): View? = null

    /**
     * Without an argument, the default message is looked up from string resources at each call.
     */
    fun showEmptyUi(message: String = getStringRes(CommonStrings.emptyMessage))
}
