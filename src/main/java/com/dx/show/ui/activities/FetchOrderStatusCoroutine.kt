/*
 * Looks up the pending draft by the activity's current draft id in the given store; the result may
 * be null.
 */
package com.dx.show.ui.activities

import com.dx.show.app.data.repository.PendingPublishDraftStore
import app.model.PendingPublicationDraft

suspend fun fetchOrderStatusCoroutine(draftRepository: PendingPublishDraftStore, activity: RechargePaymentActivity): PendingPublicationDraft? {
        return draftRepository.findDraft(activity.getDraftIdOf())
}
