/*
 * Reports the URL of an uploaded error-log file to the backend, and turns every failure into an
 * AppErrorLogException. reportFile checks the URL, initialises the HTTP client, posts a JSON body
 * with device headers, and then reads the reply through parseResponse. The send step and the parse
 * step each have their own catch blocks, so a log line shows which step failed. Coroutine
 * cancellation is rethrown as it is, so it is never logged or wrapped.
 */
package com.dx.show.app.data.repository

import ads.sdk.TrustAdsIdentity
import com.dx.show.app.data.model.entities.ApiDataResult
import com.dx.show.app.data.model.entities.AppErrorLogReportRequest
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.google.gson.JsonObject
import app.error.AppException
import java.util.concurrent.CancellationException
import app.logging.CrashLogger
import app.logging.GsonUtils
import app.net.DeviceHeaders
import app.net.HttpClientFactory
import app.network.ErrorLogEndpoints
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import rxhttp.wrapper.coroutines.CallAwait
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SmartParser

object AppErrorLogRepository {
    private const val LOG_TAG = "AppErrorLogReport"

    /**
     * A bad URL fails here with IllegalArgumentException before any network work starts. A
     * successful call leaves one non-error logApi entry that holds the server's code and message.
     */
    suspend fun reportFile(fileUrl: String) {
        validateFileUrl(fileUrl)
        HttpClientFactory.initRxHttp()
        val route = ErrorLogEndpoints.errorLogReport
        val responseBody = try {
            val requestBody = GsonUtils.getSharedGson()
                .toJsonTree(AppErrorLogReportRequest(fileUrl = fileUrl))
                .asJsonObject
            val param = RxHttp.postJson(route.fullUrl)
                .addAll(requestBody)
                .addAllHeader(DeviceHeaders.buildHeaders(TrustAdsIdentity.fetchOpenId(), needToken = true))
            CallAwait(param, SmartParser.wrap<String>(String::class.java)).await()
        } catch (error: CancellationException) {
            throw error
        } catch (error: HttpStatusCodeException) {
            CrashLogger.logApi(
                route.path,
                error.statusCode.toString(),
                error.message,
                isError = true
            )
            throw AppErrorLogException("App error log report returned HTTP ${error.statusCode}", error)
        } catch (error: Exception) {
            // Only the exception class name is logged, never its message.
            CrashLogger.error(LOG_TAG, "route=${route.path}, report request failed, exception=${error::class.java.simpleName}")
            throw AppErrorLogException("App error log report request failed", error)
        }
        // Parsing is kept apart from sending, so a rejection by the server is logged with its own
        // error code rather than as a transport failure.
        val response = try {
            parseResponse(responseBody)
        } catch (error: AppException) {
            CrashLogger.logApi(
                route.path,
                error.errorCode,
                error.errorMessage,
                isError = true
            )
            throw AppErrorLogException("App error log report was rejected", error)
        } catch (error: Exception) {
            CrashLogger.error(LOG_TAG, "route=${route.path}, response parse failed, exception=${error::class.java.simpleName}")
            throw AppErrorLogException("Unable to parse app error log report response", error)
        }
        CrashLogger.logApi(route.path, response.code.toString(), response.message)
    }

    /**
     * Only the code and the message are kept, and any data object in the reply is dropped.
     */
    fun parseResponse(body: String): AppErrorLogReportResponse {
        val response: ApiDataResult<JsonObject> = body.ensureApiSuccess("App error log report failed")
        return AppErrorLogReportResponse(
            code = response.code,
            message = response.message
        )
    }

    fun validateFileUrl(fileUrl: String) {
        val url = fileUrl.toHttpUrlOrNull()
        require(url != null && url.isHttps && url.query == null && url.fragment == null) {
            "App error log fileUrl is invalid"
        }
    }
}
