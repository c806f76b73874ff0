/*
 * Turns a gift dialog choice into a sent gift, then adds a local chat line styled as the user's
 * own message. The dialog position picks the name from giftNames and also sets the gift id.
 */
package com.dx.show.ui.activities.live

import android.content.DialogInterface
import com.dx.show.app.live.LiveMessagePayload

/**
 * Sends the gift picked in the dialog and echoes it locally in the chat.
 */
class GiftClickListener(
    private val giftNames: Array<String>,
    private val activity: LiveRoomActivity,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Ids count from one: position 0 sends id "1" with giftNames[0].
        val gift = LiveMessagePayload.Gift(
            id = (which + 1).toString(),
            name = giftNames[which],
            description = "互动直播礼物",
        )
        activity.sendGift(gift)
        activity.appendChatMessage(
            senderName = "我",
            content = "送出 ${gift.name}",
            bubbleType = LiveRoomActivity.selfMessageType,
            messageType = LiveRoomActivity.selfMessageType,
        )
    }
}
