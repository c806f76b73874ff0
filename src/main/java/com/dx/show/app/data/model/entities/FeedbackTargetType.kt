/*
 * The kinds of things a report can target; code becomes the request's targetType.
 */
package com.dx.show.app.data.model.entities

enum class FeedbackTargetType(
  val code: Int,
) {
  ShortVideo(1),
  Moment(2),
  Live(3),
  ShortDrama(4),
  Comment(5),
  User(6),
}
