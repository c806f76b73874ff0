/*
 * Identity and display data of the sender of a live-room message.
 */
package com.dx.show.app.live

data class LiveMessageSender(
  val userId: String,
  val nickname: String,
  val avatar: String
)
