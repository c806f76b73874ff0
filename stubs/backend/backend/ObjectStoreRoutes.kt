/*
 * Stand-in for the object store (Aliyun OSS) that the app uploads files to with the temporary credentials of
 * ResourceRoutes. PutObject stores the object's bytes under its URL, https://<bucket>.<endpoint host>/<key>. The
 * app's OSS client (the served SDK) reaches it through app.net.HttpClientFactory, which sends requests for
 * *.aliyuncs.com to /oss/<host>/<key> here while the setting `app.backend.url` is set.
 */
package backend

object ObjectStoreRoutes {
    fun register(r: Router) {
        r.put("/oss/*") { c ->
            val host = c.tail.first()
            val key = c.tail.drop(1).joinToString("/") { java.net.URLDecoder.decode(it, "UTF-8") }
            // Only the object that a credential names, signed with that credential's key and token.
            val authorization = c.headers["authorization"].orEmpty()
            val token = c.state.uploadTokens.toList().firstOrNull {
                authorization.contains(it.get("accessKeyId").asString) &&
                    c.headers["x-oss-security-token"] == it.get("securityToken").asString
            } ?: throw ApiError(403, "AccessDenied", 403)
            val endpointHost = java.net.URI(token.get("ossEndpoint").asString).host
            if (host != "${token.get("bucket").asString}.$endpointHost" || key != token.get("objectKey").asString) {
                throw ApiError(403, "AccessDenied", 403)
            }
            c.state.storedObjects["https://$host/$key"] = c.bodyBytes
            RawBody("text/plain", "")
        }
    }
}
