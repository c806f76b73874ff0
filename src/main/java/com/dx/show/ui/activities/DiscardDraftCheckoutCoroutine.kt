/*
 * Discards a draft checkout: after the two given jobs and the activity's reset job finish, this
 * resets the draft to editing unless a paid order exists, then updates the result and finishes the
 * activity. On failure it shows a toast, clears the closing flag and redraws the views, so the
 * screen stays open.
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

suspend fun discardDraftCheckoutCoroutine(activity: RechargePaymentActivity, k: Job?, l: Job?) {
        try {
            // The joins sit inside the try, so a failure while waiting for these jobs also takes
            // the recovery path.
            k?.join()
            l?.join()
            activity.getResetJob()?.join()
            // A paid order returns without finishing the activity.
            if (activity.queryPaidOrderOf()) return

            withContext(Dispatchers.IO) {
            activity.getDraftRepositoryOf()?.markEditing(activity.getDraftIdOf())
            }
            activity.updateResultOf()
            activity.finish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger2.error("RechargePayment", "Discard draft checkout failed", e)
            ToastHelper.showToast(
                activity.getString(ResourceIds2.draft_checkout_failed_toast),
                ToastType.Confirmation,
            )
            activity.setClosing(false)
            activity.refreshViewsOf()
        }
}
