/*
 * For each selected index, starts a coroutine on the given lifecycle scope that runs
 * ItemSelectedJob, so callers do not have to suspend.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.launch

class ItemSelectedHandler(
    private val scope: LifecycleCoroutineScope,
    private val fragment: SocialPostPublishFragment
) {

    operator fun invoke(it: Int) {
        scope.launch {
            ItemSelectedJob(
                fragment,
                it
            )()
        }
    }

}
