// Stand-in for RxHttp's CallFactory: something that builds an OkHttp Call.
package rxhttp.wrapper

import okhttp3.Call

interface CallFactory {
    fun newCall(): Call
}
