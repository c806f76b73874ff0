/*
 * The top-level feedback kinds; code is written as the request's type field.
 */
package com.dx.show.app.data.model.entities

enum class FeedbackType(
  val code: Int,
) {
  Suggestion(1),
  Report(2),
}
