/*
 * Returns the fragment's current context, which is null while it is not attached.
 */
package com.dx.show.app.core.util

import android.content.Context
import androidx.fragment.app.Fragment

private class FragmentContextProvider(private val fragment: Fragment) : () -> Context? {
    override fun invoke(): Context? = fragment.context
}
