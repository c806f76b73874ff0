/*
 * Backend stand-in, the object store that stands in for Tencent COS (the app's COS stand-in sends its uploads
 * here when the setting `cos.server.url` points at this server): PUT /cos/<bucket><path> stores the bytes when
 * its x-cos-security-token is the one handed out for that object (PublishRoutes, tencent-vod/upload);
 * GET /cos/<bucket><path> serves them back. Each stored object keeps the address it was stored at.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import java.net.URLConnection

object CosStorage {
    private class Stored(val url: String, val bytes: ByteArray)

    private class Store {
        /** Tokens handed out, by "<bucket><path>". */
        val grants = HashMap<String, String>()
        val objects = HashMap<String, Stored>()
    }

    private val stores = java.util.WeakHashMap<BackendState, Store>()

    private fun store(state: BackendState): Store = synchronized(stores) { stores.getOrPut(state) { Store() } }

    /** Lets the holder of [token] store one object at [bucket] + [path]. */
    fun grant(state: BackendState, token: String, bucket: String, path: String) {
        synchronized(stores) { store(state).grants["$bucket$path"] = token }
    }

    /** The address of the object stored at [bucket] + [path]; null while nothing was stored there. */
    fun url(state: BackendState, bucket: String, path: String): String? = synchronized(stores) { store(state).objects["$bucket$path"]?.url }

    /** The bytes stored at [url], or null. */
    fun bytes(state: BackendState, url: String): ByteArray? = synchronized(stores) { store(state).objects.values.firstOrNull { it.url == url }?.bytes }

    fun handle(exchange: HttpExchange, state: BackendState) {
        val key = exchange.requestURI.rawPath.removePrefix("/cos/")
        val bucket = key.substringBefore('/')
        val objectKey = "$bucket/${key.substringAfter('/')}"
        val (status, body, type) = when (exchange.requestMethod.uppercase()) {
            "PUT" -> {
                val bytes = exchange.requestBody.use { it.readBytes() }
                val token = exchange.requestHeaders.getFirst("x-cos-security-token")
                synchronized(stores) {
                    val s = store(state)
                    if (token == null || s.grants[objectKey] != token) {
                        Triple(403, "AccessDenied".toByteArray(), "text/plain")
                    } else {
                        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
                        s.objects[objectKey] = Stored("http://$host${exchange.requestURI.rawPath}", bytes)
                        Triple(200, ByteArray(0), "text/plain")
                    }
                }
            }
            "GET" -> synchronized(stores) { store(state).objects[objectKey] }
                ?.let { Triple(200, it.bytes, URLConnection.guessContentTypeFromName(objectKey) ?: "application/octet-stream") }
                ?: Triple(404, "NoSuchKey".toByteArray(), "text/plain")
            else -> Triple(405, ByteArray(0), "text/plain")
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) } else exchange.close()
    }
}
