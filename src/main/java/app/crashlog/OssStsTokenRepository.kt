/*
 * Fetches an upload token for a crash-log zip archive: validate the filename, GET the token route
 * with mediaType and originalFilename, then parse the text body into an OssStsTokenVO. Failures
 * leave as StsException, except coroutine cancellation, which passes through unchanged.
 * StsResponseParser yields both the token and a code/message summary that CrashLogger records.
 */
package app.crashlog

import app.logging.CrashLogger
import app.network.VodResourceRoutes
import com.dx.show.app.data.model.entities.OssStsTokenVO
import java.util.concurrent.CancellationException
import rxhttp.wrapper.coroutines.CallAwait
import rxhttp.wrapper.exception.HttpStatusCodeException
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SmartParser

class OssStsTokenRepository : StsTokenProvider {

    override suspend fun fetchStsToken(originalFilename: String): OssStsTokenVO {
        // Runs before any request, so a bad name throws without a network call or log entry.
        validateFilename(originalFilename)
        val endpoint = VodResourceRoutes.ossStsUploadToken
        val url = endpoint.getFullUrl()
        val responseText = try {
            val param = RxHttp.get(url)
                .add("mediaType", "zip")
                .add("originalFilename", originalFilename)
            val parser = SmartParser.wrap<String>(String::class.java)
            // Read as raw text so one string can feed both the summary and the token parser.
            CallAwait(param, parser).await()
        } catch (error: CancellationException) {
            // Caught first so the broad Exception catch below cannot wrap cancellation in
            // StsException.
            throw error
        } catch (error: HttpStatusCodeException) {
            // The error body may carry a server code and message; fall back to an empty body
            val errorBody = runCatching { error.result }
                .getOrNull().orEmpty()
            val summary = StsResponseParser.parseErrorBody(errorBody)
            CrashLogger.logApi(
                endpoint = endpoint.path,
                resultCode = summary.code ?: error.statusCode.toString(),
                resultMsg = summary.message ?: error.message,
                isError = true,
            )
            throw StsException("STS request returned HTTP ${error.statusCode}", error)
        } catch (error: Exception) {
            CrashLogger.error("CrashLogUpload", "route=${endpoint.path}, STS request failed, exception=${error::class.java.simpleName}")
            throw StsException("STS request failed", error)
        }
        val summary = StsResponseParser.parseErrorBody(responseText)
        return try {
            val token = StsResponseParser.parseTokenResponse(responseText)
            CrashLogger.logApi(
                endpoint = endpoint.path,
                resultCode = summary.code ?: "",
                resultMsg = summary.message,
            )
            token
        } catch (error: StsException) {
            // With neither field present there is nothing for logApi, so only a plain error line
            // is written.
            if (summary.code == null && summary.message == null) {
                CrashLogger.error("CrashLogUpload", "route=${endpoint.path}, STS response parse failed")
            } else {
                CrashLogger.logApi(
                    endpoint = endpoint.path,
                    resultCode = summary.code ?: "",
                    resultMsg = summary.message,
                    isError = true,
                )
            }
            throw error
        }
    }

    fun validateFilename(filename: String) {
        val valid = filename.isNotBlank() &&
            filename == filename.trim() &&
            filename.length <= 255 &&
            filename.none { it == '/' || it == '\\' || it < ' ' || it == '\u007f' } &&
            filename.substringAfterLast('.', "").equals("zip", ignoreCase = true)
        if (!valid) throw StsException("Archive filename is invalid")
    }

    companion object
}
