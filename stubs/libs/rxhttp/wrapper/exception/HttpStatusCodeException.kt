// Stand-in for RxHttp's HttpStatusCodeException: a response whose HTTP status is not 2xx.
package rxhttp.wrapper.exception

import okhttp3.Response
import java.io.IOException

class HttpStatusCodeException(response: Response, val result: String?) :
    IOException("${response.code} ${response.message} ${response.request.url}") {
    val statusCode: Int = response.code
    val requestUrl: String = response.request.url.toString()
}
