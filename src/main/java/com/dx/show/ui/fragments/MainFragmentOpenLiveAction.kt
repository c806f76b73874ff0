/*
 * Opens the live-creation screen, but only while the fragment is still in the state it was in when
 * this action was built.
 */
package com.dx.show.ui.fragments

import androidx.lifecycle.LifecycleOwner
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.ui.activities.live.LiveCreateActivity

class MainFragmentOpenLiveAction(
    private val fragment: MainFragment,
    private val owner: LifecycleOwner,
    private val userId: String
) : Function0<Unit> {
    override fun invoke() {
        // Returns early when the fragment is detached, when its view lifecycle owner is no longer
        // the captured instance, or when the logged-in user differs from the captured id, which
        // includes being logged out.
        if (!fragment.isAdded || fragment.viewLifecycleOwnerLiveData.value !== owner || AuthSessionManager.loginResult?.userId != userId) return
        fragment.context?.let { LiveCreateActivity.start(it) }
    }
}
