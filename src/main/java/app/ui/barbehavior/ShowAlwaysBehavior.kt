/*
 * Supplies the show-always layout id and overrides shouldShow so that the bar is shown whatever
 * the context or view, even null.
 */
package app.ui.barbehavior

import android.content.Context
import android.view.View
import behavior.BarBehavior
import app.resources.LayoutId

internal class ShowAlwaysBehavior : BarBehavior() {
    override fun getResourceId(): Int {
        return LayoutId.showAlways
    }
    
    override fun shouldShow(context: Context?, view: View?): Boolean {
        return true // 总是显示
    }
}
