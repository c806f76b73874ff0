package com.dx.show.ui.activities.live

import android.view.View

/**
 * View callback that does nothing.
 */
object EmptyViewAction : (View) -> Unit {
    /**
     * A shared instance, for places that require a View callback.
     */
    override fun invoke(v: View) {
        // no-op
    }
}
