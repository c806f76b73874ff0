/*
 * Report reasons: value is the string sent as violationType, and description holds a Chinese
 * display label.
 */
package com.dx.show.app.data.model.entities

enum class FeedbackViolationType(
  val value: String,
  val description: String,
) {
  FRAUD("fraud", "诈骗"),
  PORNOGRAPHY("pornography", "色情低俗"),
  HARASSMENT("harassment", "骚扰辱骂"),
  IMPERSONATION("impersonation", "冒充他人"),
  ILLEGAL("illegal", "违法违规"),
  OTHER("other", "其他"),
}
