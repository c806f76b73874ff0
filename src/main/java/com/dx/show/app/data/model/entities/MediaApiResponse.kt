/*
 * Parses a raw response string into the caller's data type, logging and throwing when the service
 * rejects the call or sends no data.
 */
package com.dx.show.app.data.model.entities

import app.error.AppException
import app.logging.CrashLogger
import com.google.gson.reflect.TypeToken

inline fun <reified T> String.requireMediaData(errorMessage: String): T {
    val type = object : TypeToken<T>() {}.type
    val response = parseApiResponse<Any>(this, errorMessage, type)
    // Only an explicit false counts as rejection, so a null success flag goes on to the data
    // check.
    if (response.success == false) {
        CrashLogger.log(
            "MediaApiResponse",
            "business rejected: operation=$errorMessage, code=${response.code}"
        )
        // A missing code falls back to -1 and a missing message to the operation text.
        throw AppException.FACTORY.create(response.code ?: -1, response.msg ?: errorMessage)
    }
    val data = response.data
    if (data == null) {
        CrashLogger.log("MediaApiResponse", "required data missing: operation=$errorMessage")
        throw AppException("-1", errorMessage)
    }
    return data as T
}
