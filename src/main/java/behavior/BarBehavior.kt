package behavior

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * One status page (error, empty, loading...) that a [status.UiStatusManager] lays over a view:
 * its layout, and whether a tap on it is kept from reaching the retry listener.
 */
abstract class BarBehavior {

    /** Told when a status page is tapped; the screen retries its load. */
    interface StatusClickListener {
        fun onStatusClick(view: View?) {
            if (view != null) onStatusClicked(view)
        }

        fun onStatusClicked(view: View) {}
    }

    /** The page's layout; 0 for the content itself. */
    abstract fun getResourceId(): Int

    /** True when a tap on this page is not a retry (a loading page stays up). */
    open fun shouldShow(context: Context?, view: View?): Boolean = false

    /** Inflates this page for [context]. */
    open fun createView(context: Context): View =
        LayoutInflater.from(context).inflate(getResourceId(), null, false)
}
