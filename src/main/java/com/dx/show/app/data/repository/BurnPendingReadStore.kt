/*
 * Stores, per account, the set of burn message ids read on this device and a JSON copy of each
 * one's pending read request. By default these live in MMKV, and tests can swap in other storage
 * through the constructor lambdas. Every key comes from storageKey, and request keys add
 * ":request:" plus the message id. savePendingRequest writes the request and then marks its id.
 * consumeRead drops the id and deletes the request. Each read-modify-write runs under one lock.
 */
package com.dx.show.app.data.repository

import android.util.Base64
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.logging.MmkvHolder
import com.dx.show.app.data.model.entities.BurnMessageReadRequest

class BurnPendingReadStore(
    private val readIds: (String) -> Set<String> = {
        MmkvHolder.mmkv.decodeStringSet(it, emptySet()) ?: emptySet()
    },
    private val writeIds: (String, Set<String>) -> Boolean = { key, ids ->
        MmkvHolder.mmkv.encode(key, ids)
    },
    private val readRequest: (String) -> String? = { MmkvHolder.mmkv.decodeString(it) },
    private val writeRequest: (String, String) -> Boolean = { key, value ->
        MmkvHolder.mmkv.encode(key, value)
    },
    private val removeRequest: (String) -> Unit = { MmkvHolder.mmkv.removeValueForKey(it) },
) {
    // Guards every id-set and request access. JVM monitors are reentrant, so savePendingRequest
    // can call markRead while it already holds this lock.
    private val storageLock = Any()

    // A blank account gives null, which makes every public method return empty, null or false.
    // URL-safe Base64 with NO_WRAP keeps '+', '/' and line breaks out of the key, so "a" becomes
    // the prefix plus "YQ==".
    fun storageKey(accountKey: String): String? {
        if (accountKey.isBlank()) return null
        return "$KEY_PREFIX${
            Base64.encodeToString(accountKey.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP)
        }"
    }

    fun getReadIds(accountKey: String): Set<String> {
        val key = storageKey(accountKey) ?: return emptySet()
        // toSet hands the caller a snapshot instead of the collection the reader returned.
        return synchronized(storageLock) { readIds(key).toSet() }
    }

    fun getPendingRequest(accountKey: String, messageId: String): BurnMessageReadRequest? {
        val key = requestKey(accountKey, messageId) ?: return null
        return synchronized(storageLock) {
            readRequest(key)?.let { requestJson ->
                try {
                    GsonUtils.sharedGson.fromJson(
                        requestJson,
                        BurnMessageReadRequest::class.java
                    )
                } catch (exception: Exception) {
                    // Malformed JSON is logged by exception class name only and is treated as no
                    // pending request.
                    CrashLogger.warn(
                        "BurnPendingRead",
                        "Invalid pending request: ${exception.javaClass.simpleName}"
                    )
                    null
                }
            }
        }
    }

    fun markRead(accountKey: String, messageId: String): Boolean {
        val key = storageKey(accountKey) ?: return false
        if (messageId.isBlank()) return false
        return synchronized(storageLock) {
            val current = readIds(key)
            // An id that is already present returns true without writing, and otherwise the result
            // is whether the write succeeded.
            current.contains(messageId) || writeIds(key, current + messageId)
        }
    }

    fun consumeRead(accountKey: String, messageId: String): Boolean {
        val key = storageKey(accountKey) ?: return false
        if (messageId.isBlank()) return false
        return synchronized(storageLock) {
            val current = readIds(key)
            // An id that is absent still counts as removed, so its request entry is deleted
            // anyway. A failed write leaves both the id and the request in place.
            val removed = !current.contains(messageId) || writeIds(key, current - messageId)
            if (removed) requestKey(accountKey, messageId)?.let(removeRequest)
            removed
        }
    }

    fun savePendingRequest(accountKey: String, request: BurnMessageReadRequest): Boolean {
        return synchronized(storageLock) {
            // A blank account or message id returns false before anything is written.
            val key = requestKey(accountKey, request.messageId) ?: return@synchronized false
            val requestJson = GsonUtils.sharedGson.toJson(request)
            // markRead runs only after the request is written, and if markRead fails the stored
            // request remains.
            writeRequest(key, requestJson) && markRead(accountKey, request.messageId)
        }
    }

    private fun requestKey(accountKey: String, messageId: String): String? {
        val storageKey = storageKey(accountKey) ?: return null
        if (messageId.isBlank()) return null
        return "$storageKey:request:$messageId"
    }

    private companion object {
        private const val KEY_PREFIX = "burn_message_pending_read_"
    }
}
