/*
 * Handles the short-video button in the publish dialog. It closes the dialog, then either resumes
 * an existing short-video draft or hands off to the draft guard before recording starts.
 */
package com.dx.show.ui.fragments

import android.app.Dialog
import android.view.View
import app.model.DraftKind as PublishDraftKind
import app.publication.draft.DraftNavGuard

class MainFragmentShortVideoPublishClick(
    private val dialog: Dialog,
    private val fragment: MainFragment
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        dialog.dismiss()
        // An unfinished short-video draft takes priority, and in that case the guard and the
        // permission request are skipped.
        if (fragment.pendingDrafts.any { it.kind == PublishDraftKind.SHORT_VIDEO }) {
            fragment.resumePendingPublication(PublishDraftKind.SHORT_VIDEO)
            return
        }
        // Otherwise the guard checks the short-video entry point and receives the record entry
        // action to run if it proceeds.
        fragment.draftNavGuard.checkAndProceed(
            fragment = fragment,
            viewModel = fragment.viewModel,
            entryPoint = DraftNavGuard.EntryPoint.SHORT_VIDEO,
            navigateAction = MainFragmentRecordEntryAction(fragment)
        )
    }
}
