/*
 * Backend stand-in, /show-resource (app.network.VodResourceRoutes): temporary upload credentials for the
 * object store, and an Aliyun VOD image upload (its credentials). The object-store credentials name one object under
 * the user's upload prefix and expire in 15 minutes.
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

        // An Aliyun VOD upload of one image (UploadRepository.createImageUpload; the live room's cover): the image's id,
        // the address and authorization the VOD SDK uploads with (base64 JSON, as Aliyun VOD issues them) and the
        // image's address once uploaded. The other VOD routes of UploadRepository serve the Aliyun provider, which
        // /show-resource/vod/config does not name, and are not answered.
        r.post("/show-resource/vod/upload/image") { c ->
            val user = c.user()
            val type = c.required("imageType")
            val ext = c.param("imageExt") ?: "jpg"
            val imageId = UUID.randomUUID().toString().replace("-", "")
            val key = "image/${user.id}/$type/$imageId.$ext"
            fun base64(json: JsonObject) = java.util.Base64.getEncoder().encodeToString(json.toString().toByteArray())
            JsonObject().apply {
                addProperty("requestId", UUID.randomUUID().toString())
                addProperty("imageId", imageId)
                addProperty("uploadAddress", base64(JsonObject().apply {
                    addProperty("Endpoint", "https://oss-cn-shanghai.aliyuncs.com"); addProperty("Bucket", "show-vod"); addProperty("FileName", key)
                }))
                addProperty("uploadAuth", base64(JsonObject().apply {
                    addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""))
                    addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""))
                    addProperty("SecurityToken", UUID.randomUUID().toString().replace("-", ""))
                    addProperty("ExpireUTCTime", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + 3600_000L)))
                }))
                addProperty("imageUrl", "https://show-vod.oss-cn-shanghai.aliyuncs.com/$key")
                addProperty("fileUrl", "https://show-vod.oss-cn-shanghai.aliyuncs.com/$key")
            }
        }
    }
}
