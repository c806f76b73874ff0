/*
 * Extracts a trimmed, non-empty string "tips" field from a JSON object, returning null for blank,
 * invalid or non-object input.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonParser

object RiskTipParser {

  data class ParsedRiskTip(
    val tips: String,
  )

  fun parseRiskTip(cloudCustomData: String): ParsedRiskTip? {
    if (cloudCustomData.isBlank()) return null
    return runCatching {
      val json = JsonParser.parseString(cloudCustomData)
      // These returns exit parseRiskTip directly, because runCatching's block is inline.
      if (!json.isJsonObject) return null
      val tipsElem = json.asJsonObject["tips"] ?: return null
      if (!tipsElem.isJsonPrimitive || !tipsElem.asJsonPrimitive.isString) return null
      val tips = tipsElem.asString.trim()
      if (tips.isEmpty()) {
        null
      } else {
        ParsedRiskTip(tips = tips)
      }
    }.getOrNull()
  }
}
