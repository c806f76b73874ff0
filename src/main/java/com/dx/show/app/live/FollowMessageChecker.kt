/*
 * Spots follow notices: a message counts only when its text exactly equals the one built from a
 * non-blank sender's nickname.
 */
package com.dx.show.app.live

object FollowMessageChecker {
  fun isFollowMessage(sender: LiveMessageSender, content: String): Boolean =
    sender.userId.isNotBlank() &&
      sender.nickname.isNotBlank() &&
      content == buildFollowMessage(sender.nickname)

  fun buildFollowMessage(nickname: String): String = "${nickname}关注了主播"
}
