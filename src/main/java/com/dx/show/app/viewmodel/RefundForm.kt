/*
 * Normalizes and checks refund-form state through extension functions, each of which hands off to
 * one private helper. Ticket options are trimmed, lose entries with blank ids, are deduplicated by
 * id and stay selected only when refundable. A request keeps its reason type and reason text only
 * under apply type 1, and drops blank file-url entries. Comparison, listing selected ids and
 * validation all read their input without changing it.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.viewmodel.LifeFlightRefundTicketOption as RefundTicketOption

/**
 * Pure refund-form invariants.
 */
internal fun List<RefundTicketOption>.normalizeItems(): List<RefundTicketOption> = dedupeItems(this)

internal fun LifeFlightRefundApplyInfo.reasonTypeOrZero(): Int = feeApplyType(this)

internal fun LifeFlightRefundApplyInfo.normalizeRequest(): LifeFlightRefundApplyInfo = trimRequestFields(this)

/**
 * Toggling selection or refundability does not count as a change here.
 */
internal fun List<RefundTicketOption>.sameItems(other: List<RefundTicketOption>): Boolean =
    sameItemsByKey(this, other)

/**
 * Returns the ticket ids, not the passenger names, of items that are both selected and refundable.
 */
internal fun List<RefundTicketOption>.selectedNames(): List<String> = selectedItemNames(this)

internal fun LifeFlightRefundApplyInfo.validationMessage(): String = reasonValidationText(this)

private const val REFUND_REASON_TYPE_DEFAULT = 0
private const val REFUND_REASON_TYPE_UNWILLING = 1

/**
 * The first item with a given trimmed id wins, so " a " followed by "a" keeps only the first one,
 * as "a".
 */
private fun dedupeItems(items: List<RefundTicketOption>): List<RefundTicketOption> {
    return items
        .mapNotNull { item ->
            val ticketId = item.ticketId.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
            // An item that is not refundable is forced to unselected, whatever the caller set.
            item.copy(
                ticketId = ticketId,
                passengerName = item.passengerName.trim(),
                selected = item.selected && item.refundable
            )
        }
        .distinctBy { it.ticketId }
}

/**
 * A missing apply type reads as 0, the default type.
 */
private fun feeApplyType(info: LifeFlightRefundApplyInfo): Int = info.applyType ?: REFUND_REASON_TYPE_DEFAULT

private fun trimRequestFields(info: LifeFlightRefundApplyInfo): LifeFlightRefundApplyInfo {
    // Any apply type other than 0 or 1 becomes null, and validationMessage then reports it as
    // unselected.
    val applyType = when (info.applyType) {
        REFUND_REASON_TYPE_UNWILLING, REFUND_REASON_TYPE_DEFAULT -> info.applyType
        else -> null
    }
    val reasonType = when (applyType) {
        REFUND_REASON_TYPE_UNWILLING -> info.reasonType
        else -> null
    }
    val reason = when (applyType) {
        REFUND_REASON_TYPE_UNWILLING -> info.reason.trim()
        else -> ""
    }
    // A pair is dropped if its key or value is blank after trimming; if two trimmed keys collide,
    // toMap keeps the later value.
    val fileUrls = info.ticketFileUrls.mapNotNull { (key, value) ->
        val trimmedKey = key.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
        val trimmedValue = value.trim().takeIf { it.isNotBlank() } ?: return@mapNotNull null
        trimmedKey to trimmedValue
    }.toMap()
    return info.copy(
        applyType = applyType,
        reasonType = reasonType,
        reason = reason,
        ticketFileUrls = fileUrls
    )
}

private fun sameItemsByKey(
    items: List<RefundTicketOption>,
    other: List<RefundTicketOption>
): Boolean {
    // The comparison is order-sensitive, so the same tickets in a different order compare unequal.
    val currentKey = items.map { Triple(it.ticketId, it.passengerName, it.ticketStatus) }
    val nextKey = other.map { Triple(it.ticketId, it.passengerName, it.ticketStatus) }
    return currentKey == nextKey
}

private fun selectedItemNames(items: List<RefundTicketOption>): List<String> =
    items.filter { it.selected && it.refundable }.map { it.ticketId }

private fun reasonValidationText(info: LifeFlightRefundApplyInfo): String {
    // The checks run in order and return the first failing message; an empty string means valid.
    // For example, apply type 1 with a reason type set and reason "  " yields the third message.
    return when {
        info.applyType == null -> "请选择退票原因"
        info.applyType == REFUND_REASON_TYPE_UNWILLING && info.reasonType == null -> "请选择非自愿退票原因"
        info.applyType == REFUND_REASON_TYPE_UNWILLING && info.reason.isBlank() -> "请填写退票原因说明"
        else -> ""
    }
}
