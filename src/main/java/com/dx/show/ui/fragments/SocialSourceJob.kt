/*
 * Loads the SOCIAL kind of draft from the given draft session and returns whatever loadDraft gives
 * back.
 */
package com.dx.show.ui.fragments

import app.model.DraftKind
import com.dx.show.app.core.util.DraftSession

internal class SocialSourceJob(
    private val draftSession: DraftSession,
) {

    suspend operator fun invoke(it: String) =
        draftSession.loadDraft(DraftKind.SOCIAL)


}
