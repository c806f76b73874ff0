// Stand-in for RxHttp's CallAwait: runs the request through OkHttp and suspends until parsed.
package rxhttp.wrapper.coroutines

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.parse.Parser
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CallAwait<T>(private val callFactory: CallFactory, private val parser: Parser<T>) {

    suspend fun await(): T = suspendCancellableCoroutine { cont ->
        val call = callFactory.newCall()
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                cont.resumeWithException(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = runCatching { parser.onParse(response) }
                result.fold({ cont.resume(it) }, { cont.resumeWithException(it) })
            }
        })
    }
}
