package app.callback

/**
 * 统一导航栏底部 Inset 回调。
 * 通过此接口传递导航栏高度变化
 */
fun interface NavBarInsetListener {
    /**
     * 导航栏底部内边距发生变化。
     */
    fun onNavigationBarBottomChanged(navigationBarBottom: Int)

    /**
     * Default no-op keeps a single abstract method, so lambdas work.
     */
    fun onInsetsReset() = Unit
}
