/*
 * Carries a message's service type, action, string parameters, callback id and raw text.
 */
package com.dx.show.ui.widgets

data class LifeServiceJsMessage(
  val serviceType: String,
  val action: String,
  val params: List<String>,
  val callbackId: String,
  val raw: String,
)
