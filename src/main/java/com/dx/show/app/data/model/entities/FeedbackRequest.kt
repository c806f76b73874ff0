/*
 * Holds one feedback submission, either a suggestion or a report, and converts it into a Gson
 * JsonObject body. The companion factories fill in the type code and target fields for each kind
 * of feedback, and callers then call toRequestBody to get the JSON. Empty optional fields are left
 * out of the JSON.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 提交反馈
 */
data class FeedbackRequest(
  val type: Int,
  val targetType: Int? = null,
  val targetId: String? = null,
  val reportedUserId: String? = null,
  val content: String = "",
  val images: List<String> = emptyList(),
  val contact: String = "",
  val violationType: String = "",
) {
  /**
   * The type field is always written. Each other field is added only when it is non-null,
   * non-blank or non-empty, so an optional key is dropped rather than sent as null or "". For
   * example, suggestion("ok") produces {"type":1,"content":"ok"}.
   */
  internal fun toRequestBody(): JsonObject =
    JsonObject().apply {
      addProperty("type", type)
      targetType?.let { addProperty("targetType", it) }
      targetId?.let { addProperty("targetId", it) }
      reportedUserId?.let { addProperty("reportedUserId", it) }
      // ifBlank turns a blank or whitespace-only value into null, so let skips the property.
      content.ifBlank { null }?.let { addProperty("content", it) }
      // With no images the key is left out entirely instead of being sent as an empty array.
      if (images.isNotEmpty()) {
        add(
          "images",
          JsonArray().apply {
            images.forEach { add(it) }
          },
        )
      }
      contact.ifBlank { null }?.let { addProperty("contact", it) }
      violationType.ifBlank { null }?.let { addProperty("violationType", it) }
    }

  companion object {
    /**
     * Leaves targetType, targetId and violationType at their defaults, so the body has only type 1
     * plus the content fields.
     */
    fun suggestion(
      content: String,
      images: List<String> = emptyList(),
      contact: String = "",
    ): FeedbackRequest =
      FeedbackRequest(
        type = FeedbackType.Suggestion.code,
        content = content,
        images = images,
        contact = contact,
      )

    /**
     * Report type (code 2): reportedUserId stays null, so only targetType and targetId identify
     * what is reported.
     */
    fun contentComplaint(
      targetType: FeedbackTargetType,
      targetId: String,
      violationType: FeedbackViolationType,
      content: String,
      images: List<String> = emptyList(),
      contact: String = "",
    ): FeedbackRequest =
      FeedbackRequest(
        type = FeedbackType.Report.code,
        targetType = targetType.code,
        targetId = targetId,
        content = content,
        images = images,
        contact = contact,
        violationType = violationType.value,
      )

    /**
     * Fixes targetType to User (code 6) and identifies the user through reportedUserId, leaving
     * targetId null and omitted.
     */
    fun userComplaint(
      reportedUserId: String,
      violationType: FeedbackViolationType,
      content: String,
      images: List<String> = emptyList(),
      contact: String = "",
    ): FeedbackRequest =
      FeedbackRequest(
        type = FeedbackType.Report.code,
        targetType = FeedbackTargetType.User.code,
        reportedUserId = reportedUserId,
        content = content,
        images = images,
        contact = contact,
        violationType = violationType.value,
      )

    /**
     * Delegates with Comment, so the resulting body carries targetType 5 and the comment id as
     * targetId.
     */
    fun commentComplaint(
      targetId: String,
      violationType: FeedbackViolationType,
      content: String,
      images: List<String> = emptyList(),
      contact: String = "",
    ): FeedbackRequest =
      contentComplaint(
        targetType = FeedbackTargetType.Comment,
        targetId = targetId,
        violationType = violationType,
        content = content,
        images = images,
        contact = contact,
      )
  }
}
