/*
 * Checks an STS token response before a crash-log ZIP upload and reduces it to an
 * OssUploadCredential. validateToken first checks the archive filename. It then checks each
 * credential, endpoint, bucket and path field through null, blank, trim and control-character
 * helpers. Next come the object key's placement under the upload prefix, the allowed extension
 * list and the expiry. The first failure throws StsTokenValidationException with a fixed message
 * that never embeds field values. Only the normalized endpoint and the checked fields reach the
 * returned credential.
 */
package app.crashlog

import com.dx.show.app.core.upload.OssUploadCredential
import com.dx.show.app.data.model.entities.OssStsTokenVO
import java.net.URI
import java.util.Locale

/**
 * 校验 STS 响应并提取本次上传可用的 ZIP 凭证。
 *
 * 校验失败时只抛出固定消息的异常，消息中不包含凭证内容。
 */
internal object OssStsTokenValidator {

    /**
     * 校验 STS 凭证，并只返回单个归档上传所需的字段。
     */
    fun validateToken(
        token: OssStsTokenVO,
        archiveFilename: String,
        nowEpochSeconds: Long
    ): OssUploadCredential {
        validateArchiveFilename(archiveFilename)
        val accessKeyId = token.accessKeyId.safeCredential("accessKeyId")
        val accessKeySecret = token.accessKeySecret.safeCredential("accessKeySecret")
        val securityToken = token.securityToken.safeCredential("securityToken")
        // The credential carries the rebuilt origin, not the raw ossEndpoint text.
        val endpoint = endpoint(token.ossEndpoint)
        val bucket = token.bucket.safeIdentifier("bucket")
        val uploadPrefix = token.uploadPrefix.safeRelativePath("uploadPrefix")
        val objectKey = token.objectKey.safeRelativePath("objectKey")
        validateObjectKeyContainment(objectKey, uploadPrefix)
        validateAllowedExtensions(token.allowedExtensions)
        // An expireTime with surrounding whitespace is rejected without parsing, and a null from
        // the parser also falls through to the throw.
        val expiresAtEpochSecond = token.expireTime
            ?.takeIf { it == it.trim() }
            ?.let { ExpiryTimeParser.parse(it) }
            ?: throw validationError("expireTime is missing or invalid")

        // 为时钟漂移保留最小剩余有效期，接近过期时拒绝凭证。
        if (expiresAtEpochSecond <= nowEpochSeconds + TOKEN_MIN_REMAINING_LIFETIME_SECONDS) {
            // With now = 1000, an expiry of 1030 is rejected and 1031 is accepted.
            throw validationError("STS credential is expired or too close to expiry")
        }
        return OssUploadCredential(
            endpoint = endpoint,
            bucket = bucket,
            objectKey = objectKey,
            accessKeyId = accessKeyId,
            accessKeySecret = accessKeySecret,
            securityToken = securityToken,
            expiresAtEpochSeconds = expiresAtEpochSecond
        )
    }

    /**
     * Matches characters below U+0020 plus DEL.
     */
    private fun String.containsControlChars(): Boolean = any { it < ' ' || it == '\u007f' }

    private fun validationError(message: String): StsTokenValidationException =
        StsTokenValidationException(message)

    /**
     * 将 STS endpoint 规范为无路径、无查询的 aliyuncs.com HTTPS origin。
     */
    private fun endpoint(rawEndpoint: String?): String {
        val value = rawEndpoint.safeIdentifier("ossEndpoint")
        val candidate = if (value.contains("://")) value else "https://$value"
        val uri = runCatching { URI(candidate) }.getOrNull()
            ?: throw validationError("ossEndpoint is invalid")
        // URI.host is null when the authority cannot be parsed as a server name, and that case
        // fails the check below.
        val host = uri.host?.takeIf { it.isNotBlank() }?.lowercase(Locale.US)
        // Port -1 means no port was written, so only an implicit port or an explicit 443 passes.
        if (!(uri.scheme.equals("https", ignoreCase = true) &&
            host != null &&
            host.endsWith(".aliyuncs.com") &&
            (uri.port == -1 || uri.port == 443) &&
            uri.rawUserInfo == null &&
            uri.rawQuery == null &&
            uri.rawFragment == null &&
            (uri.rawPath.isEmpty() || uri.rawPath == "/"))) {
            throw validationError("ossEndpoint must be a HTTPS origin")
        }
        // The result is rebuilt from the lowercased host, dropping a trailing "/" or an explicit
        // ":443".
        return "https://$host"
    }

    /**
     * 允许的扩展名中必须包含 ZIP。
     */
    private fun validateAllowedExtensions(extensions: List<String>?) {
        // A null list counts as empty, and entries with surrounding whitespace are dropped rather
        // than trimmed. Case is ignored, so "ZIP" matches.
        val normalized = extensions.orEmpty().filter { it == it.trim() }.map { it.lowercase(Locale.US) }
        if ("zip" !in normalized) throw validationError("ZIP is not present in allowedExtensions")
    }

    /**
     * objectKey 必须位于 uploadPrefix 目录内，且文件扩展名为 zip。
     */
    private fun validateObjectKeyContainment(objectKey: String, uploadPrefix: String) {
        // Appending "/" makes prefix "logs" require "logs/", so "logs2/a.zip" is rejected.
        val prefix = if (uploadPrefix.endsWith('/')) uploadPrefix else "$uploadPrefix/"
        if (!objectKey.startsWith(prefix)) throw validationError("objectKey is outside uploadPrefix")
        val file = objectKey.substringAfterLast('/')
        // Only the last extension counts: "logs/a.tar.zip" passes, and "logs/a" fails because it
        // has no dot.
        if (file.isBlank() || !file.substringAfterLast('.', "").equals("zip", ignoreCase = true)) {
            throw validationError("objectKey extension is invalid")
        }
    }

    /**
     * 相对路径不能以 `/` 开头、不能含 `\`，也不能含 `.` 或 `..` 段。
     */
    private fun String?.safeRelativePath(name: String): String {
        val value = safeIdentifier(name)
        if (value.startsWith('/') || value.contains('\\') ||
            value.split('/').any { it == "." || it == ".." }) {
            throw validationError("$name is invalid")
        }
        return value
    }

    private fun String?.safeCredential(name: String): String {
        if (this == null) throw validationError("$name is missing")
        // Credentials must be non-blank, have no whitespace anywhere and be at most 16,384
        // characters long.
        if (!(isNotBlank() && this == trim() && length <= 16_384 && none(Char::isWhitespace) && !containsControlChars())) {
            throw validationError("$name is invalid")
        }
        return this
    }

    private fun validateArchiveFilename(filename: String) {
        // The name must have no path separators or control characters, be at most 255 characters
        // long and end in a ".zip" extension of any case.
        val valid = filename.isNotBlank() && filename == filename.trim() && filename.length <= 255 &&
            filename.none { it == '/' || it == '\\' || it < ' ' || it == '\u007f' } &&
            filename.substringAfterLast('.', "").equals("zip", ignoreCase = true)
        if (!valid) throw validationError("Crash log archive filename is invalid")
    }

    private fun String?.safeIdentifier(name: String): String {
        if (this == null) throw validationError("$name is missing")
        // Unlike credentials, identifiers may contain inner spaces; only surrounding whitespace
        // and control characters are refused.
        if (isBlank() || this != trim() || containsControlChars()) {
            throw validationError("$name is invalid")
        }
        return this
    }

    private const val TOKEN_MIN_REMAINING_LIFETIME_SECONDS: Long = 30
}
