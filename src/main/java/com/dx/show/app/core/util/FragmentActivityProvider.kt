/*
 * Returns the fragment's current host activity, which is null while it is detached.
 */
package com.dx.show.app.core.util

import android.app.Activity
import androidx.fragment.app.Fragment

private class FragmentActivityProvider(private val fragment: Fragment) : () -> Activity? {
    override fun invoke(): Activity? = fragment.activity
}
