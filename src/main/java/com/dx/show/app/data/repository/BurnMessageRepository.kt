/*
 * Wraps the burn-after-reading message endpoints: reading a message, acknowledging a screenshot
 * and sending a new message, each run on the IO dispatcher. Read tracking goes through a
 * BurnMessageReadRepository, which gets the logged-in session's account key, a
 * BurnPendingReadStore and readRemote as its network call. So markRead, isMessageRead and
 * clearReads reach the server only through that repository. Responses are parsed from raw strings
 * with parseApiData, requireData or ensureApiSuccess, each given a localized fallback message.
 */
package com.dx.show.app.data.repository

import app.error.AppException
import app.init.ApplicationHolder
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.model.MessageContent
import app.network.TradeRoutes
import app.resources.AppResources
import com.dx.show.app.data.model.entities.BurnMessageReadRequest
import com.dx.show.app.data.model.entities.BurnMessageReadResponse
import com.dx.show.app.data.model.entities.BurnMessageSendResponse
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import java.util.UUID

object BurnMessageRepository {
    private val reads = BurnMessageReadRepository(
        currentAccountKey = { AuthSessionManager.loginResult?.sessionAccountKey() },
        store = BurnPendingReadStore(),
        readRemote = ::readRemote,
    )

    /**
     * Answers from the read repository's pending state for this id; no network call is made.
     */
    fun isMessageRead(messageId: String): Boolean = reads.isPending(messageId)

    /**
     * Hands the request and the isSelf flag to the read repository's preview flow, which may in
     * turn call readRemote.
     */
    suspend fun markRead(
        request: BurnMessageReadRequest,
        isSelf: Boolean,
    ) = reads.requestPreview(request, isSelf)

    /**
     * The request object is turned into a Gson JSON tree, and its top-level fields are posted as
     * the body, together with the X-Skip-Auth-Refresh header set to "1".
     */
    suspend fun readRemote(request: BurnMessageReadRequest): BurnMessageReadResponse {
        return withContext(Dispatchers.IO) {
            val app = ApplicationHolder.getApplication()
            val fallbackMessage = app.getString(AppResources.burnMessageReadFailed)
            val payload = GsonUtils.getGson().toJsonTree(request).asJsonObject
            val raw = RxHttp.postJson(TradeRoutes.burnMessageRead.url)
                .addHeader("X-Skip-Auth-Refresh", "1")
                .addAll(payload)
                .executeString()
            raw.parseApiData<BurnMessageReadResponse>(
                fallbackMessage,
                object : TypeToken<BurnMessageReadResponse>() {}.type
            ).requireData(fallbackMessage)
        }
    }

    /**
     * Posts only the message id to the screenshot route, then checks the raw result with
     * ensureApiSuccess and the screenshot-failure fallback text.
     */
    suspend fun acknowledgeMessage(messageId: String): Unit = withContext(Dispatchers.IO) {
        val raw = RxHttp.postJson(TradeRoutes.burnMessageScreenshot.url)
            .add("messageId", messageId)
            .executeString()
        val fallbackMessage = ApplicationHolder.getApplication().getString(AppResources.burnMessageScreenshotFailed)
        raw.ensureApiSuccess(fallbackMessage)
    }

    /**
     * Asks the read repository to retry its pending reads rather than dropping them.
     */
    suspend fun clearReads() {
        reads.retryPendingReads()
    }

    suspend fun sendMessage(
        targetId: String,
        content: MessageContent.BurnAfterReading,
    ): BurnMessageSendResponse {
        return withContext(Dispatchers.IO) {
            val app = ApplicationHolder.getApplication()
            val fallbackMessage = app.getString(AppResources.burnMessageSendFailed)
            // Each call sends a fresh random UUID as requestNo. An image goes out as contentType 2
            // with its value in imageUrl, and text goes out as contentType 1 with its value in
            // content.
            val raw = RxHttp.postJson(TradeRoutes.burnMessageSend.url)
                .add("toUserId", targetId)
                .add("requestNo", UUID.randomUUID().toString())
                .add("contentType", if (content.isImage) 2 else 1)
                .add(if (content.isImage) "imageUrl" else "content", content.value)
                .executeString()
            val data = raw.parseApiData<BurnMessageSendResponse>(
                fallbackMessage,
                object : TypeToken<BurnMessageSendResponse>() {}.type
            ).requireData(fallbackMessage)
            // Parsed data alone is not enough: sendSuccess must be true and messageId non-blank.
            // Otherwise a warning is logged and an AppException with code "1615" and the
            // send-failure text is thrown.
            if (!data.sendSuccess || data.messageId.isNullOrBlank()) {
                CrashLogger.warn("BurnMessage", "Send response did not confirm delivery")
                throw AppException("1615", fallbackMessage)
            }
            data
        }
    }
}
