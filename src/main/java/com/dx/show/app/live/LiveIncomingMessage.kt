/*
 * Holds one received live-room message with its sender, payload and ordering fields.
 */
package com.dx.show.app.live

data class LiveIncomingMessage(
  val messageId: String,
  val groupId: String,
  val sender: LiveMessageSender,
  val payload: LiveMessagePayload,
  val timestamp: Long,
  val sequence: Long,
  val random: Long
) {
  /**
   * True only for System payloads whose event is a RoomUserAction; other system events give false.
   */
  val isSystemMessage: Boolean
    get() = (payload as? LiveMessagePayload.System)?.event is LiveEvent.RoomUserAction
}
