/*
 * Handles the social button in the publish dialog. It closes the dialog, then either resumes an
 * existing social draft or hands off to the draft guard before opening social publishing.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import app.model.DraftKind as PublishDraftKind
import app.publication.draft.DraftNavGuard

class MainFragmentSocialPublishClick(
    private val dialog: Dialog,
    private val fragment: MainFragment
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.dismiss()
        // An unfinished social draft takes priority, and in that case the guard is skipped.
        if (fragment.pendingDrafts.any { it.kind == PublishDraftKind.SOCIAL }) {
            fragment.resumePendingPublication(PublishDraftKind.SOCIAL)
            return
        }
        // Otherwise the guard checks the social entry point and receives the navigation to run if
        // it proceeds.
        fragment.draftNavGuard.checkAndProceed(
            fragment = fragment,
            viewModel = fragment.viewModel,
            entryPoint = DraftNavGuard.EntryPoint.SOCIAL,
            navigateAction = MainFragmentSocialPublishAction(fragment)
        )
    }
}
