/*
 * Reads and writes a group remark inside a custom-data JSON string. parseJsonObject turns text
 * into an object or null, logging malformed JSON. getGroupRemark reads the trimmed string field.
 * withGroupRemark sets or removes that field, keeping any non-object text under a legacy key.
 */
package com.dx.show.app.core.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.logging.CrashLogger

object CustomDataParser {

  fun parseJsonObject(value: String?): JsonObject? {
    if (value.isNullOrBlank()) return null
    return try {
      val element: JsonElement = JsonParser.parseString(value)
      // Valid JSON that is not an object, such as an array, also yields null.
      if (element.isJsonObject) element.asJsonObject else null
    } catch (error: JsonParseException) {
      CrashLogger.error(error)
      null
    }
  }

  fun getGroupRemark(customData: String?): String {
    val json = parseJsonObject(customData) ?: return ""
    val remark = json["showGroupRemark"]
    return if (remark != null && remark.isJsonPrimitive && remark.asJsonPrimitive.isString) {
      remark.asString.trim()
    } else {
      ""
    }
  }

  fun withGroupRemark(customData: String?, remark: String): String {
    val json = parseJsonObject(customData) ?: JsonObject().also { output ->
      if (!customData.isNullOrBlank()) {
        output.addProperty("showLegacyCustomData", customData)
      }
    }
    val normalized = remark.trim()
    if (normalized.isEmpty()) {
      json.remove("showGroupRemark")
    } else {
      json.addProperty("showGroupRemark", normalized)
    }
    // Returns an empty string rather than "{}" when no keys remain.
    return if (json.size() == 0) "" else json.toString()
  }
}
