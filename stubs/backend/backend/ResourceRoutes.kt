/*
 * Backend stand-in, /show-resource (app.network.VodResourceRoutes): temporary upload credentials for the
 * object store. The credentials name one object under the user's upload prefix and expire in 15 minutes.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

object ResourceRoutes {
    fun register(r: Router) {
        r.get("/show-resource/oss/sts/upload-token") { c ->
            val user = c.user()
            val mediaType = c.required("mediaType").lowercase(Locale.ROOT)
            val filename = c.required("originalFilename")
            // mediaType is the file's extension ("zip"), or "audio" for a recording in one of the audio formats.
            val extension = filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
            val allowed = if (mediaType == "audio") listOf("m4a", "aac", "mp3", "amr") else listOf(mediaType)
            if (extension !in allowed) fail("文件类型不支持")
            val prefix = "upload/${user.id}/$mediaType"
            val expires = Date(System.currentTimeMillis() + 15 * 60_000L)
            JsonObject().also { c.state.uploadTokens += it }.apply {
                addProperty("requestId", UUID.randomUUID().toString())
                addProperty("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""))
                addProperty("accessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                addProperty("securityToken", UUID.randomUUID().toString().replace("-", ""))
                addProperty("expireTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(expires))
                addProperty("region", "oss-cn-hangzhou")
                addProperty("ossEndpoint", "https://oss-cn-hangzhou.aliyuncs.com")
                addProperty("bucket", "show-upload")
                addProperty("uploadPrefix", prefix)
                addProperty("objectKey", "$prefix/${UUID.randomUUID()}.$extension")
                add("allowedExtensions", JsonArray().apply { allowed.forEach { add(it) } })
            }
        }
    }
}
