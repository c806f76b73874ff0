package app.callback

/**
 * 导航栏底部间距回调
 */
fun interface NavBarInsetCallback {
    /**
     * 导航栏底部间距发生变化
     */
    fun onNavigationBarBottomChanged(navigationBarBottom: Int)

}
