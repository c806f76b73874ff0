/*
 * Converts refund result arguments to and from a Bundle under fixed string keys, so reading back a
 * toBundle result gives the same values except where defaults apply. Reading tolerates a null
 * receiver and missing keys: every field becomes an empty string, while four display fields
 * substitute defaults when blank. The Context is used only to resolve those default strings.
 */
package app.homefeed

import android.content.Context
import android.os.Bundle
import app.resources.AppResources

fun Bundle?.fromBundle(context: Context): LifeFlightRefundResultArgs {
    // Bundle.EMPTY lets a null receiver read as a bundle in which every key is missing.
    val bundle = this ?: Bundle.EMPTY
    
    val orderId = bundle.getString("life_flight_refund_result_order_id").orEmpty()
    val orderNo = bundle.getString("life_flight_refund_result_order_no").orEmpty()
    val flightName = bundle.getString("life_flight_refund_result_flight_name").orEmpty()
    val depDatetime = bundle.getString("life_flight_refund_result_dep_datetime").orEmpty()
    val arrDatetime = bundle.getString("life_flight_refund_result_arr_datetime").orEmpty()
    val departureCity = bundle.getString("life_flight_refund_result_departure_city").orEmpty()
    val arrivalCity = bundle.getString("life_flight_refund_result_arrival_city").orEmpty()
    // isBlank also treats whitespace-only values as missing, so a value of a single space becomes
    // the resource default.
    val flightText = bundle.getString("life_flight_refund_result_flight_text").orEmpty().let { value ->
        if (value.isBlank()) context.getString(AppResources.StringIds.defaultFlightText) else value
    }
    val passengerName = bundle.getString("life_flight_refund_result_passenger_name").orEmpty().let { value ->
        if (value.isBlank()) context.getString(AppResources.StringIds.defaultPassengerName) else value
    }
    val serviceText = bundle.getString("life_flight_refund_result_service_text").orEmpty().let { value ->
        if (value.isBlank()) context.getString(AppResources.StringIds.defaultServiceText) else value
    }
    // A blank amount falls back to a fixed zero-amount literal rather than a string resource.
    val estimatedRefundText = bundle.getString("life_flight_refund_result_estimated_refund_text").orEmpty()
        .ifBlank { "￥0" }
    // A missing apply time stays empty, matching the data class default.
    val applyTime = bundle.getString("life_flight_refund_result_apply_time").orEmpty()

    return LifeFlightRefundResultArgs(
        orderId = orderId,
        orderNo = orderNo,
        flightName = flightName,
        depDatetime = depDatetime,
        arrDatetime = arrDatetime,
        departureCity = departureCity,
        arrivalCity = arrivalCity,
        flightText = flightText,
        passengerName = passengerName,
        serviceText = serviceText,
        estimatedRefundText = estimatedRefundText,
        applyTime = applyTime
    )
}

/**
 * Writes every field, empty ones included, under the same keys fromBundle reads; the two key lists
 * must stay in step.
 */
fun LifeFlightRefundResultArgs.toBundle(): Bundle {
    return Bundle().apply {
        putString("life_flight_refund_result_order_id", orderId)
        putString("life_flight_refund_result_order_no", orderNo)
        putString("life_flight_refund_result_flight_name", flightName)
        putString("life_flight_refund_result_dep_datetime", depDatetime)
        putString("life_flight_refund_result_arr_datetime", arrDatetime)
        putString("life_flight_refund_result_departure_city", departureCity)
        putString("life_flight_refund_result_arrival_city", arrivalCity)
        putString("life_flight_refund_result_flight_text", flightText)
        putString("life_flight_refund_result_passenger_name", passengerName)
        putString("life_flight_refund_result_service_text", serviceText)
        putString("life_flight_refund_result_estimated_refund_text", estimatedRefundText)
        putString("life_flight_refund_result_apply_time", applyTime)
    }
}
