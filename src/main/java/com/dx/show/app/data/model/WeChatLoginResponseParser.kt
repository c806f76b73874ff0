/*
 * Turns a raw WeChat login response body into a WeChatLoginExchangeResult, or throws AppException.
 * The phone-binding code is checked before any HTTP status or success check. Otherwise the api
 * code, HTTP code and success flag must all pass. After that, the data object must map to a
 * LoginResult with valid session fields.
 */
package com.dx.show.app.data.model

import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.hasValidSessionFields
import com.dx.show.app.data.model.entities.normalized
import app.error.AppException
import app.logging.GsonUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser

const val WECHAT_PHONE_BINDING_REQUIRED = 1028

fun parseWeChatLoginResponse(
    response: String,
    fallbackMessage: String,
    httpCode: Int = 200
): WeChatLoginExchangeResult {
    val root = try {
        JsonParser.parseString(response).asJsonObject
    } catch (e: Exception) {
        throw AppException.FACTORY.create(-1, fallbackMessage, e)
    }
    // A missing or non-numeric code fails with the fallback message. It never defaults to success.
    val apiCode = root.primitiveText("code")?.toIntOrNull()
        ?: throw AppException("-1", fallbackMessage)
    val apiMessage = root.primitiveText("msg")
        ?.takeIf { it.isNotBlank() }
        ?: root.primitiveText("message")?.takeIf { it.isNotBlank() }
        ?: fallbackMessage

    // Code 1028 counts only when data.bindPhoneRequired is "true" and a non-blank wechatBindToken
    // is present. Any other 1028 response throws.
    if (apiCode == WECHAT_PHONE_BINDING_REQUIRED) {
        val data = root.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
        val bindToken = data?.primitiveText("wechatBindToken").orEmpty()
        if (data?.primitiveText("bindPhoneRequired") != "true" || bindToken.isBlank()) {
            throw AppException("-1", fallbackMessage)
        }
        return WeChatLoginExchangeResult.PhoneBindingRequired(bindToken)
    }

    // For the error code, the api code wins over the HTTP code. For example, api 0 with HTTP 500
    // throws 500, while api 0, HTTP 200 and success "false" throws -1.
    if (apiCode !in setOf(0, 200) || httpCode !in 200..299 || root.primitiveText("success") == "false") {
        val exceptionCode = when {
            apiCode !in setOf(0, 200) -> apiCode
            httpCode !in 200..299 -> httpCode
            else -> -1
        }
        throw AppException.FACTORY.create(exceptionCode, apiMessage)
    }

    val parsed = try {
        GsonUtils.getSharedGson().fromJson(root.get("data"), LoginResult::class.java)?.normalized()
    } catch (e: Exception) {
        throw AppException.FACTORY.create(-1, fallbackMessage, e)
    }
    // Both a null data field and a result with incomplete session fields are treated as a failure.
    if (parsed == null || !parsed.hasValidSessionFields()) {
        throw AppException("-1", fallbackMessage)
    }
    return WeChatLoginExchangeResult.Success(parsed)
}

/**
 * Returns null when the key is missing or holds an object, an array or JSON null.
 */
private fun JsonObject.primitiveText(key: String): String? {
    val value = get(key)
    return value.takeIf { it != null && it.isJsonPrimitive }?.asString
}
