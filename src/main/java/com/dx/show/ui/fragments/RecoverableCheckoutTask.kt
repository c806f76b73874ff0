/*
 * Saves the current publish UI state into the fragment's draft session. If the saved draft already
 * carries a published content id, it stops there. Otherwise it restores the view model from the
 * draft and dispatches a home-navigation result with ShowPushFragment arguments built from that
 * draft. A loading dialog covers the whole run, and the finally block dismisses it on every exit
 * path.
 */
package com.dx.show.ui.fragments

import com.dx.show.app.core.util.toShortVideoDraft
import com.dx.show.app.core.util.toShortVideoModel
import com.dx.show.app.data.model.ToastType
import com.dx.show.app.viewmodel.ShortVideoPublishUiState
import com.dx.show.app.viewmodel.ShortVideoPublishViewModel
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.resources.ResourceIds
import app.resources.StringIds
import app.toast.ToastHelper
import app.ui.LoadingDialogHelper

class RecoverableCheckoutTask(
    private val fragment: ShortVideoPublishFragment,
    private val state: ShortVideoPublishUiState
) {
    suspend operator fun invoke() {
        try {
            LoadingDialogHelper.showLoadingForFragment(fragment, fragment.getString(StringIds.upload_processing), false)
            // With no draft session nothing is saved, but returning here still runs the finally
            // block, so the dialog is dismissed.
            val session = fragment.draft ?: return
            // updateState returns the saved draft, whose fields feed both the view model restore
            // and the navigation arguments.
            val draft = session.updateState(state.toShortVideoDraft())
            if (draft.publishedContentId.isNotBlank()) {
                fragment.isAttached()
                return
            }
            val viewModel = fragment.viewModel as ShortVideoPublishViewModel
            viewModel.restore(draft.toShortVideoModel())
            LoadingDialogHelper.dismissLoadingForFragment(fragment)
            fragment.dispatchActivityResult(
                ResourceIds.navigation_home,
                ShowPushFragment.argsForDraft(draft.videoPath, draft.coverPath, draft.content, draft.draftId, session.accountKey)
            )
        } catch (exception: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of being logged and shown
            // as a failure toast.
            throw exception
        } catch (exception: Exception) {
            CrashLogger.error("ShortVideoPublish", "Prepare recoverable checkout failed", exception)
            // Falls back to the generic upload_failed string when the exception has no message.
            ToastHelper.showToast(
                exception.message ?: fragment.getString(StringIds.upload_failed),
                ToastType.Confirmation
            )
        } finally {
            LoadingDialogHelper.dismissLoadingForFragment(fragment)
        }
    }
}
