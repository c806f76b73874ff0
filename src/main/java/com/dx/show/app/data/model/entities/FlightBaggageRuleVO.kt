/*
 * A serializable baggage rule in which every field is nullable and defaults to null.
 */
package com.dx.show.app.data.model.entities

import java.io.Serializable

data class FlightBaggageRuleVO(
  val txt: String? = null,
  val pieces: Int? = null,
  val weight: Double? = null,
  val volume: String? = null,
) : Serializable
