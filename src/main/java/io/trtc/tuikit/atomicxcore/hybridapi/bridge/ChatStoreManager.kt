/*
 * Recognizes bridge requests and listener keys aimed at chat stores, and formats their JSON
 * replies. The store is named by "storeName" inside a JSON string passed as the
 * "createStoreParams" parameter. That string is parsed, re-serialized with its keys in reverse
 * sorted order, and echoed in every success or failure response next to the payload under "data".
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.reflect.TypeToken
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson
import kotlin.comparisons.reverseOrder

private const val TAG = "ChatStoreManager"

/**
 * True when createStoreParams is a JSON string whose storeName is in
 * ChatHybridStores.chatStoreNames; a missing or non-string parameter yields a null name.
 */
internal fun isChatStoreRequest(request: HybridRequest): Boolean {
    return ChatHybridStores.chatStoreNames.contains(parseStoreName(request))
}

internal fun isChatStoreListenerKey(listenerKey: HybridListenerKey): Boolean {
    return ChatHybridStores.chatStoreNames.contains(parseStoreName(listenerKey))
}

/**
 * Code 0 with message "success" marks success, and the caller gets the whole response as a JSON
 * string.
 */
internal fun chatSuccess(request: HybridRequest, data: Any? = null): String {
    return HybridResponse(request.api, 0, "success", mapOf(
        "data" to data, "createStoreParams" to parseCreateStoreParams(request)
    )).toJson()
}

internal fun chatFailure(request: HybridRequest, code: Int, message: String, data: Any? = null): String {
    return HybridResponse(request.api, code, message, mapOf(
        "data" to data, "createStoreParams" to parseCreateStoreParams(request)
    )).toJson()
}

/**
 * Adapts a CompletionHandler to the string callback: success carries null data, and a failure
 * passes code and desc through unchanged.
 */
internal fun chatCompletionHandler(request: HybridRequest, callback: (String) -> Unit): CompletionHandler {
    return object : CompletionHandler {
        override fun onSuccess() {
            callback(chatSuccess(request, null))
        }
        override fun onFailure(code: Int, desc: String) {
            callback(chatFailure(request, code, desc, null))
        }
    }
}

private fun parseCreateStoreParamsMap(request: HybridRequest): Map<String, Any?>? {
    val raw = request.params?.get("createStoreParams")
    // A non-String value yields null rather than an error, while malformed JSON in a string makes
    // Gson throw.
    if (raw !is String) return null
    val mapType = object : TypeToken<Map<String, Any?>>() {}.type
    val parsed: Map<String, Any?> = sharedGson.fromJson(raw, mapType)
    return parsed
}

private fun parseStoreName(request: HybridRequest): String? {
    val map = parseCreateStoreParamsMap(request)
    return map?.get("storeName")?.toString()
}

private fun stringifyMapWithOrder(map: Map<String, Any?>?): String? {
    if (map == null) return null
    // Keys are sorted in descending string order, so the echoed JSON does not depend on the
    // caller's key order; keys "b" and "a" come out as "b" then "a".
    val orderedMap = map.toSortedMap(reverseOrder())
    return sharedGson.toJson(orderedMap)
}

private fun parseCreateStoreParams(request: HybridRequest): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(request))
}

/**
 * Same lookup as for requests, but reading the listener key's params.
 */
private fun parseStoreName(listenerKey: HybridListenerKey): String? {
    val map = parseCreateStoreParamsMap(listenerKey)
    return map?.get("storeName")?.toString()
}

private fun parseCreateStoreParams(listenerKey: HybridListenerKey): String? {
    return stringifyMapWithOrder(parseCreateStoreParamsMap(listenerKey))
}

private fun parseCreateStoreParamsMap(listenerKey: HybridListenerKey): Map<String, Any?>? {
    val raw = listenerKey.params?.get("createStoreParams")
    if (raw !is String) return null
    val mapType = object : TypeToken<Map<String, Any?>>() {}.type
    val parsed: Map<String, Any?> = sharedGson.fromJson(raw, mapType)
    return parsed
}
