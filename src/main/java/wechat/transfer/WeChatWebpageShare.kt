/*
 * Builds a WeChat webpage share from app share content and sends it to the chosen scene, reporting
 * each outcome as a ShareResult instead of throwing. shareWebpage checks the SDK configuration,
 * the deep link, the landing URL and its size, and WeChat's capabilities in that order, returning
 * at the first failure. It then fills a WXMediaMessage with byte-limited text and an optional
 * thumbnail. loadThumbnail fetches a 160×160 bitmap through Glide, and compressThumbnail shrinks
 * it to a JPEG.
 */
package wechat.transfer

import android.content.Context
import android.graphics.Bitmap
import app.deeplink.ShareDeepLinks
import app.logging.CrashLogger
import com.bumptech.glide.Glide
import com.dx.show.app.model.AppShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException

/**
 * 微信网页分享构造与分发。
 *
 * 职责：
 * - 校验分享内容与网站地址，返回结构化 ShareResult
 * - 加载与压缩缩略图
 * - 构造 WXWebpageObject 并发送到微信指定场景
 */
object WeChatWebpageShare {

    private const val TAG = "WeChatWebpageShare"

    /**
     * 构造并发送微信网页分享消息。
     *
     * @return ShareResult 结构化结果
     */
    suspend fun shareWebpage(
        context: Context,
        content: AppShareContent,
        scene: ShareScene,
        webpageUrl: String?,
        fallbackTitle: String
    ): ShareResult {
        // 未配置
        if (!WeChatSdk.hasAppId()) return ShareResult.NotConfigured

        // 构造落地页 URL
        val deepLink = ShareDeepLinks.fromShareContent(content) ?: return ShareResult.InvalidContent
        // A null deep link means the content itself can't be shared, while a null landing URL
        // means no website base is available.
        val shareUrl = ShareDeepLinks.buildLandingUrl(webpageUrl, deepLink) ?: return ShareResult.WebsiteNotConfigured
        // The limit counts UTF-8 bytes, not characters, so a URL of 10240 bytes passes and one of
        // 10241 is rejected.
        if (shareUrl.toByteArray(Charsets.UTF_8).size > 10240) {
            return ShareResult.ShareUrlTooLong
        }

        // 能力检测
        try {
            // Any exception from these checks becomes SendFailed rather than escaping to the
            // caller.
            if (!WeChatSdk.isAppInstalled(context)) return ShareResult.WeChatNotInstalled
            // Only the Timeline scene needs the extra support check.
            if (scene == ShareScene.Timeline && !WeChatSdk.isShareSupported(context)) {
                return ShareResult.TimelineNotSupported
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation still propagates instead of being reported as
            // SendFailed.
            throw e
        } catch (e: Exception) {
            CrashLogger.error(TAG, "check WeChat share capability failed: scene=${scene.name}", e)
            return ShareResult.SendFailed
        }

        CrashLogger.debug(TAG, "share url: $shareUrl")

        val wxWebpage = WXWebpageObject().apply { this.webpageUrl = shareUrl }
        val message = WXMediaMessage(wxWebpage).apply {
            // A blank title after trimming is replaced by fallbackTitle, and the result is cut to
            // 512 UTF-8 bytes.
            title = truncateToBytes(content.title.trim().ifBlank { fallbackTitle }, 512)
            // title here is the message's already truncated title, so a blank description copies
            // it before the 1024-byte cut.
            description = truncateToBytes(
                content.description.trim().ifBlank { title },
                1024
            )
        }

        val thumb = loadThumbnail(context, content)
        // A failed or missing thumbnail leaves thumbData unset, and the share still goes out.
        if (thumb != null) message.thumbData = thumb

        val request = SendMessageToWX.Req().apply {
            // The timestamp makes each request's transaction differ, even for repeated shares of
            // the same content.
            transaction = "webpage_${content.type.key}_${content.contentId}_${System.currentTimeMillis()}"
            this.message = message
            this.scene = scene.wxScene
        }

        return try {
            if (WeChatSdk.sendRequest(context, request)) ShareResult.Sent else ShareResult.SendFailed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error(TAG, "send WeChat share request failed: scene=${scene.name}", e)
            ShareResult.SendFailed
        }
    }

    // 加载并压缩缩略图至 31KB 以内
    private suspend fun loadThumbnail(
        context: Context,
        content: AppShareContent
    ): ByteArray? = withContext(Dispatchers.IO) {
        // A non-blank URL wins over the resource id, and 0 means no resource, so with neither
        // there is no thumbnail.
        val model = content.thumbnailUrl.takeIf { it.isNotBlank() }
            ?: content.thumbnailRes.takeIf { it != 0 }
            ?: return@withContext null

        try {
            val requestManager = Glide.with(context.applicationContext)
            val target = requestManager.asBitmap()
                .load(model)
                .centerCrop()
                .submit(160, 160)

            try {
                // get() blocks until Glide delivers, which is why this runs on Dispatchers.IO.
                compressThumbnail(target.get())
            } finally {
                try {
                    // Clearing runs even if compression throws, and a failure here is only logged.
                    requestManager.clear(target)
                } catch (e: Exception) {
                    CrashLogger.error(TAG, "clear WeChat share thumbnail request failed", e)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            CrashLogger.error(TAG, "load WeChat share thumbnail failed: type=${content.type.key}", e)
            null
        }
    }

    /**
     * 将 Bitmap 压缩为 JPEG，确保结果不超过 31744 字节；各质量均超出时返回 null。
     */
    private fun compressThumbnail(bitmap: Bitmap): ByteArray? {
        // Tries qualities 85, 75, 65, 55, 45, 35 and 25, keeping the first result that fits.
        for (quality in 85 downTo 20 step 10) {
            val output = ByteArrayOutputStream().use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
                stream.toByteArray()
            }
            if (output.size <= 31744) return output
        }
        return null
    }

    /**
     * 将字符串按 UTF-8 字节数截断，确保不超过 maxBytes。
     * 避免在多字节字符中间截断导致乱码。
     */
    private fun truncateToBytes(text: String, maxBytes: Int): String {
        val bytes = text.toByteArray(Charsets.UTF_8)
        // Text already within the limit is returned unchanged.
        if (bytes.size <= maxBytes) return text

        val sb = StringBuilder()
        var currentBytes = 0
        var i = 0
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            // For example, "你好" with maxBytes 4 keeps "你" (3 bytes), because adding "好" would
            // reach 6.
            val charBytes = String(Character.toChars(codePoint)).toByteArray(Charsets.UTF_8)
            if (currentBytes + charBytes.size > maxBytes) break
            sb.appendCodePoint(codePoint)
            currentBytes += charBytes.size
            // A surrogate pair advances i by 2, so code points outside the BMP are never split.
            i += Character.charCount(codePoint)
        }
        return sb.toString()
    }
}
