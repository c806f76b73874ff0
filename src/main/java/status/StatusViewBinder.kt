package status

import android.content.Context
import android.view.View

/** Fills a status page (its message) each time the page is shown. */
fun interface StatusViewBinder {
    fun bindView(context: Context, view: View)
}
