/*
 * Translates a caught throwable into an AppException by its runtime type, grouping parse, network,
 * SSL and timeout failures under shared ErrorCode values.
 */
package app.error

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONException

object ErrorMapper {
    /**
     * Branches are tried in order: an AppException is returned unchanged, a BusinessException gets
     * code -1 through the factory, and anything unmatched becomes UNKNOWN.
     */
    fun toAppException(e: Throwable?): AppException = when (e) {
        // Null still yields an exception, so callers get a non-null result.
        null -> AppException(ErrorCode.UNKNOWN, e)
        is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> AppException(ErrorCode.PARSE_ERROR, e)
        is ConnectException -> AppException(ErrorCode.NETWORK_ERROR, e)
        is SSLException -> AppException(ErrorCode.SSL_ERROR, e)
        is SocketTimeoutException, is TimeoutException, is TimeoutCancellationException -> AppException(ErrorCode.TIMEOUT_ERROR, e)
        is UnknownHostException -> AppException(ErrorCode.NETWORK_ERROR, e)
        is AppException -> e
        is BusinessException -> AppException.FACTORY.create(-1, e.message, e)
        else -> AppException(ErrorCode.UNKNOWN, e)
    }
}
