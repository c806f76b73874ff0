package com.dx.show.app.core.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.tencent.qcloud.ugckit.R

object FragmentCleaner {

    /**
     * Removes all fragments whose container id is R.id.fragment_layout.
     */
    fun removeLayoutFragments(manager: FragmentManager) {
        val stale = manager.fragments.filter { it.id == R.id.fragment_layout }
        if (stale.isEmpty()) return

        manager.beginTransaction().run {
            stale.forEach { remove(it) }
            // Commits synchronously, so the matched fragments are already removed when this method
            // returns.
            commitNow()   // synchronous
        }
    }
}
