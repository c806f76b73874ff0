/*
 * Converts each raw invitation with `toInvitation` and hands the list, plus the SDK's cursor for
 * fetching the next page, to the caller. A null handler means both results and errors are dropped.
 */
package io.trtc.tuikit.atomicxcore.impl.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUIConferenceInvitationManager

import io.trtc.tuikit.atomicxcore.api.ListResultCompletionHandler
import io.trtc.tuikit.atomicxcore.api.room.RoomCall

internal class InvitationListCallback(private val handler: ListResultCompletionHandler<RoomCall>?) :
    TUIConferenceInvitationManager.GetInvitationListCallback {

    override fun onSuccess(result: TUIConferenceInvitationManager.InvitationListResult) {
        val invitations = result.invitationList.map { it!!.toInvitation() }
        handler?.onSuccess(invitations, result.cursor)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        handler?.onFailure(error.value, message)
    }
}
