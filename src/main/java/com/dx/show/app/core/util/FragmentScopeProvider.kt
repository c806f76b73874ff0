/*
 * Returns the lifecycleScope of the fragment's current view owner, or null when no view exists, so
 * work ends with the view.
 */
package com.dx.show.app.core.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope

private class FragmentScopeProvider(private val fragment: Fragment) : () -> CoroutineScope? {
    override fun invoke(): CoroutineScope? = fragment.viewLifecycleOwnerLiveData.value?.lifecycleScope
}
