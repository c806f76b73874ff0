package app.net

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.dx.show.app.data.repository.AuthSessionManager
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import rxhttp.RxHttpPlugins

/**
 * Builds the app's HTTP client and hands it to RxHttp. Requests to the app's server carry the session's
 * Blade-Auth header unless the caller set one; a 401 refreshes the session once and retries, except for
 * requests marked X-Skip-Auth-Refresh (logins, logout and the calls made with an explicit token).
 */
object HttpClientFactory {
    private const val APP_HOST = "app.example"
    private const val OSS_HOST_SUFFIX = ".aliyuncs.com"
    private const val HEADER_AUTH = "Blade-Auth"
    private const val HEADER_SKIP_AUTH_REFRESH = "X-Skip-Auth-Refresh"

    /**
     * The one setting that points the app at another server: when the system property holds a base URL
     * (the tests and the start command set it to the backend stand-in on 127.0.0.1), requests for
     * https://app.example go there instead. The app's own URLs stay as they are.
     */
    const val BACKEND_URL_PROPERTY = "app.backend.url"

    // Built once, so repeated init calls (AppErrorLogRepository calls it before each report) hand RxHttp
    // the same client.
    private val rxHttpInit by lazy { RxHttpPlugins.init(buildClient()) }

    fun init() {
        initRxHttp()
    }

    fun initRxHttp() {
        rxHttpInit
    }

    fun buildClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .addInterceptor(Interceptor(::authorize))
        .addInterceptor(Interceptor(::redirectToBackend))
        .build()

    private fun authorize(chain: Interceptor.Chain): Response {
        val original = chain.request()
        if (original.url.host != APP_HOST) return chain.proceed(original)
        val skipRefresh = original.header(HEADER_SKIP_AUTH_REFRESH) != null
        val explicitAuthorization = original.header(HEADER_AUTH)
        val authorization = explicitAuthorization ?: AuthSessionManager.currentAuthorizationHeader()
        val request = original.newBuilder().removeHeader(HEADER_SKIP_AUTH_REFRESH).apply {
            if (explicitAuthorization == null && authorization != null) header(HEADER_AUTH, authorization)
        }.build()
        val response = chain.proceed(request)
        if (response.code != 401 || skipRefresh || authorization == null) return response
        // Only a token of the current session is refreshed; refreshSession returns the newer session when
        // another request already refreshed it, and null (after any forced logout) when it fails.
        val generation = AuthSessionManager.findGenerationForAuthorization(authorization) ?: return response
        val refreshed = AuthSessionManager.refreshSession(authorization, generation) ?: return response
        val retryAuthorization = "${refreshed.tokenType} ${refreshed.accessToken}"
        response.close()
        val retried = chain.proceed(request.newBuilder().header(HEADER_AUTH, retryAuthorization).build())
        if (retried.code == 401) {
            AuthSessionManager.reportAuthorizationFailure(generation, retryAuthorization)
        }
        return retried
    }

    /**
     * The object store's client (Aliyun OSS, AliyunOssFileUploader): under the same setting its requests for
     * https://<bucket>.<region>.aliyuncs.com/<key> go to the stand-in as /oss/<bucket>.<region>.aliyuncs.com/<key>;
     * without it, the SDK's own client.
     */
    fun ossConfiguration(): ClientConfiguration = ClientConfiguration.getDefaultConf().apply {
        if (System.getProperty(BACKEND_URL_PROPERTY)?.toHttpUrlOrNull() != null) okHttpClient = buildClient()
    }

    private fun redirectToBackend(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val backend = System.getProperty(BACKEND_URL_PROPERTY)?.toHttpUrlOrNull()
        if (backend != null && request.url.host.endsWith(OSS_HOST_SUFFIX)) {
            val url = backend.newBuilder().addPathSegment("oss").addPathSegment(request.url.host)
                .addEncodedPathSegments(request.url.encodedPath.removePrefix("/")).encodedQuery(request.url.encodedQuery).build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
        if (backend == null || request.url.host != APP_HOST) return chain.proceed(request)
        val url = request.url.newBuilder().scheme(backend.scheme).host(backend.host).port(backend.port).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
