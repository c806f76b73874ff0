// Stand-in for RxHttp's plugin holder: the OkHttpClient and default domain that requests use.
package rxhttp

import okhttp3.OkHttpClient

object RxHttpPlugins {
    @Volatile
    private var client: OkHttpClient? = null

    /** Prefixed to request URLs that are not absolute (the code's routes pass bare paths). */
    @Volatile
    @JvmStatic
    var defaultDomain: String = "https://app.example"

    @JvmStatic
    fun init(okHttpClient: OkHttpClient): RxHttpPlugins = apply { client = okHttpClient }

    @JvmStatic
    fun getOkHttpClient(): OkHttpClient =
        client ?: synchronized(this) { client ?: OkHttpClient().also { client = it } }
}
