/*
 * Turns a media path into one usable string: readable local files and http(s) URLs are returned
 * directly, and anything else goes through a caller-supplied remote lookup that uses the IM SDK
 * value callback. Each outcome, failures included, ends in an onResolved call with a string or
 * null.
 */
package com.dx.show.app.core.util

import app.logging.CrashLogger
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File

object MediaPathResolver {

    fun resolveLocalPath(path: String?): String? {
        if (path.isNullOrBlank()) {
            return null
        }
        // Remote URLs pass through without any file check.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path
        }
        val file = File(path)
        // Directories and unreadable or missing files count as unresolved.
        if (!file.isFile || !file.canRead()) {
            return null
        }
        return path
    }

    fun resolveMedia(
        localPath: String?,
        requestRemote: (V2TIMValueCallback<String>) -> Unit,
        onResolved: (String?) -> Unit
    ) {
        resolveLocalPath(localPath)?.let { path ->
            onResolved(path)
            return
        }
        // A synchronous throw from requestRemote is reported as null rather than propagated.
        try {
            requestRemote(ResolveCallback(onResolved))
        } catch (error: Exception) {
            CrashLogger.error("ConversationMedia", "Resolve remote media failed", error)
            onResolved(null)
        }
    }

    private class ResolveCallback(
        private val onResolved: (String?) -> Unit
    ) : V2TIMValueCallback<String> {
        override fun onSuccess(value: String?) {
            // A blank SDK result counts as unresolved, the same as null.
            onResolved(value?.takeIf(String::isNotBlank))
        }

        override fun onError(code: Int, desc: String?) {
            CrashLogger.warn("ConversationMedia", "Resolve remote media failed, code=$code")
            onResolved(null)
        }
    }
}
