// Stand-in for RxHttp's generated rxhttp.wrapper.param.RxHttp and its param types, built over OkHttp.
package rxhttp.wrapper.param

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.RxHttpPlugins
import rxhttp.wrapper.CallFactory
import rxhttp.wrapper.exception.HttpStatusCodeException

@Suppress("UNCHECKED_CAST")
abstract class RxHttp<R : RxHttp<R>> internal constructor(
    protected val method: String,
    private val url: String,
) : CallFactory {
    private val headers = Headers.Builder()
    private val tags = LinkedHashMap<Class<*>, Any?>()

    abstract fun add(key: String, value: Any?): R

    fun addAll(map: Map<String, *>): R {
        map.forEach { (k, v) -> add(k, v) }
        return this as R
    }

    fun addHeader(key: String, value: String): R {
        headers.add(key, value)
        return this as R
    }

    fun addAllHeader(map: Map<String, String>): R {
        map.forEach { (k, v) -> headers.add(k, v) }
        return this as R
    }

    fun <T> tag(type: Class<in T>, tag: T?): R {
        tags[type] = tag
        return this as R
    }

    protected fun absoluteUrl(): String =
        if (url.startsWith("http://", true) || url.startsWith("https://", true)) url
        else RxHttpPlugins.defaultDomain.trimEnd('/') + "/" + url.trimStart('/')

    protected open fun buildUrl(): String = absoluteUrl()

    protected abstract fun buildBody(): RequestBody?

    fun buildRequest(): Request {
        val builder = Request.Builder().url(buildUrl()).headers(headers.build()).method(method, buildBody())
        tags.forEach { (type, tag) -> builder.tag(type as Class<Any>, tag) }
        return builder.build()
    }

    override fun newCall(): Call = RxHttpPlugins.getOkHttpClient().newCall(buildRequest())

    /** Runs the request on the calling thread; a non-2xx status throws [HttpStatusCodeException]. */
    fun executeString(): String = newCall().execute().use { response ->
        val body = response.body?.string().orEmpty()
        if (!response.isSuccessful) throw HttpStatusCodeException(response, body)
        body
    }

    /**
     * These factories take only a url, unlike RxHttp's get, postJson, postForm and postBody, which
     * also take format arguments and pass the url through String.format with them when any are
     * given.
     */
    companion object {
        @JvmStatic
        fun get(url: String): RxHttpNoBodyParam = RxHttpNoBodyParam("GET", url)

        @JvmStatic
        fun postJson(url: String): RxHttpJsonParam = RxHttpJsonParam("POST", url)

        @JvmStatic
        fun postForm(url: String): RxHttpFormParam = RxHttpFormParam("POST", url)

        @JvmStatic
        fun postBody(url: String): RxHttpBodyParam = RxHttpBodyParam("POST", url)
    }
}

/** Query parameters, no body. */
class RxHttpNoBodyParam internal constructor(method: String, url: String) : RxHttp<RxHttpNoBodyParam>(method, url) {
    private val query = ArrayList<Pair<String, Any?>>()

    override fun add(key: String, value: Any?): RxHttpNoBodyParam = apply { query += key to value }

    override fun buildUrl(): String {
        val builder = absoluteUrl().toHttpUrl().newBuilder()
        query.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v.toString()) }
        return builder.build().toString()
    }

    override fun buildBody(): RequestBody? = null
}

/** A JSON object body. */
class RxHttpJsonParam internal constructor(method: String, url: String) : RxHttp<RxHttpJsonParam>(method, url) {
    private val json = JsonObject()

    override fun add(key: String, value: Any?): RxHttpJsonParam = apply { json.add(key, toJsonElement(value)) }

    fun addAll(jsonObject: JsonObject): RxHttpJsonParam = apply { jsonObject.entrySet().forEach { (k, v) -> json.add(k, v) } }

    /** [jsonObject] is a JSON object in text form. */
    fun addAll(jsonObject: String): RxHttpJsonParam = addAll(JsonParser.parseString(jsonObject).asJsonObject)

    override fun buildBody(): RequestBody = json.toString().toRequestBody(JSON)

    private fun toJsonElement(value: Any?): JsonElement = value as? JsonElement ?: gson.toJsonTree(value)

    private companion object {
        val gson = Gson()
        val JSON = "application/json; charset=utf-8".toMediaType()
    }
}

/** A url-encoded form body. */
class RxHttpFormParam internal constructor(method: String, url: String) : RxHttp<RxHttpFormParam>(method, url) {
    private val fields = ArrayList<Pair<String, Any?>>()

    override fun add(key: String, value: Any?): RxHttpFormParam = apply { fields += key to value }

    override fun buildBody(): RequestBody =
        FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v.toString()) } }.build()
}

/** A body given whole with [setBody]. */
class RxHttpBodyParam internal constructor(method: String, url: String) : RxHttp<RxHttpBodyParam>(method, url) {
    private var body: RequestBody? = null
    private val query = ArrayList<Pair<String, Any?>>()

    fun setBody(requestBody: RequestBody): RxHttpBodyParam = apply { body = requestBody }

    override fun add(key: String, value: Any?): RxHttpBodyParam = apply { query += key to value }

    override fun buildUrl(): String {
        val builder = absoluteUrl().toHttpUrl().newBuilder()
        query.forEach { (k, v) -> if (v != null) builder.addQueryParameter(k, v.toString()) }
        return builder.build().toString()
    }

    override fun buildBody(): RequestBody = body ?: ByteArray(0).toRequestBody()
}
