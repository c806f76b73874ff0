/*
 * An illegal-state error that carries a numeric code alongside its message.
 */
package com.dx.show.app.live

class LiveStateException(
  val code: Int,
  message: String
) : IllegalStateException(message)
