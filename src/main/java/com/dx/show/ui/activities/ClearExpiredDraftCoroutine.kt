/*
 * Once the two given jobs finish, this resets the activity's draft to editing unless a paid order
 * is found, then updates the result, redraws the views and shows an expiry toast. Failures other
 * than cancellation are only logged.
 */
package com.dx.show.ui.activities

import com.dx.show.app.data.model.ToastType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import app.logging.CrashLogger as Logger2
import app.resources.ResourceIds2
import app.toast.ToastHelper
import java.util.concurrent.CancellationException

internal suspend fun clearExpiredDraftCoroutine(
    activity: RechargePaymentActivity,
    k: Job?,
    l: Job?,
) {
    k?.join()
    l?.join()
    try {
        // A paid order returns early, leaving the draft untouched and showing no toast.
        if (activity.queryPaidOrderOf()) return

        withContext(Dispatchers.IO) {
            // If the repository is null, the write is skipped but the result update and the toast
            // still run.
            activity.getDraftRepositoryOf()?.markEditing(activity.getDraftIdOf())
        }
        activity.updateResultOf()
        activity.refreshViewsOf()
        ToastHelper.showToast(
            activity.getString(ResourceIds2.draft_expired_toast),
            ToastType.Confirmation,
        )
    } catch (e: CancellationException) {
        // Rethrown so that cancelling the caller still propagates instead of being logged as a
        // failure.
        throw e
    } catch (e: Exception) {
        Logger2.error("RechargePayment", "Clear expired draft order failed", e)
    }
}
