/*
 * Copies the total unread count from each unread-state emission into the fragment's navState and
 * keeps every other field as it was.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.data.repository.CommunicationUnreadState
import kotlinx.coroutines.flow.FlowCollector

class MainFragmentInfoCollector(private val fragment: MainFragment) :
    FlowCollector<CommunicationUnreadState> {
    override suspend fun emit(value: CommunicationUnreadState) {
        fragment.navState =
            fragment.navState.copy(
                unreadCount = value.totalUnreadCount
            )
    }
}
