/*
 * Renders each emitted publish state on the fragment. It also pushes the state as a social draft,
 * but only when draft sync is enabled and a draft session exists.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.toSocialDraft
import com.dx.show.app.viewmodel.SocialPostPublishUiState
import kotlinx.coroutines.flow.FlowCollector

class MediaStateCollector(
    private val fragment: SocialPostPublishFragment
) : FlowCollector<SocialPostPublishUiState> {
    override suspend fun emit(value: SocialPostPublishUiState) {
        fragment.renderState(value)
        if (fragment.isDraftSyncEnabled) {
            fragment.draftSession?.emitState(value.toSocialDraft())
        }
    }
}
