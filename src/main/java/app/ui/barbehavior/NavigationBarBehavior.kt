/*
 * Supplies the navigation-bar layout id to the BarBehavior base class.
 */
package app.ui.barbehavior

import behavior.BarBehavior
import app.resources.LayoutId

internal class NavigationBarBehavior : BarBehavior() {
    override fun getResourceId(): Int {
        return LayoutId.navigationBar
    }
}
