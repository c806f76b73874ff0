/*
 * Stand-in for the app's own server (absent from the tree): a small HTTP server on 127.0.0.1 that answers
 * the routes of app/network (https://app.example...) over in-memory state (BackendState). The tests and the
 * start command run it in-process; the app reaches it through the setting `app.backend.url`, read in
 * app.net.HttpClientFactory. Each area's routes live in their own file (AuthRoutes, UserRoutes, AppRoutes, MineRoutes).
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer private constructor(val state: BackendState) {
    private val router = Router()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }

    /** e.g. http://127.0.0.1:40123; the app's https://app.example is rewritten to this. */
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        AuthRoutes.register(router)
        UserRoutes.register(router)
        LiveRoutes.register(router)
        AppRoutes.register(router)
        ResourceRoutes.register(router)
        MineRoutes.register(router)
        EarnRoutes.register(router)
        HomeRoutes.register(router)
        ContentRoutes.register(router)
        ChatRoutes.register(router)
        ContactsRoutes.register(router)
        CommerceRoutes.register(router)
        FlightRoutes.register(router)
        PublishRoutes.register(router)
        ObjectStoreRoutes.register(router)
        http.createContext("/") { exchange -> handle(exchange) }
        http.createContext("/cos/") { exchange -> CosStorage.handle(exchange, state) }
        http.executor = executor
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        var contentType = "application/json; charset=utf-8"
        val (status, body) = try {
            val call = Call(exchange, state)
            val handler = router.find(call) ?: run {
                System.err.println("backend: no route for ${call.method} ${call.path}")
                throw ApiError(404, "no route: ${call.path}", 404)
            }
            when (val result = handler(call)) {
                is RawBody -> 200 to result.text.also { contentType = result.contentType }
                else -> 200 to envelope(200, "操作成功", result)
            }
        } catch (e: ApiError) {
            e.httpStatus to envelope(e.code, e.message ?: "", e.data)
        } catch (e: Exception) {
            System.err.println("backend: ${exchange.requestMethod} ${exchange.requestURI} failed: $e")
            500 to envelope(500, "服务器异常", null)
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The server's envelope, as the app's ApiResponse reads it: code, success, msg, data. */
    private fun envelope(code: Int, msg: String, data: Any?): String = JsonObject().apply {
        addProperty("code", code)
        addProperty("success", code == 200)
        addProperty("msg", msg)
        add("data", if (data is Unit) null else gson.toJsonTree(data))
    }.toString()

    companion object {
        /** The system property that HttpClientFactory reads; the tests and the start command set it to [baseUrl]. */
        const val URL_PROPERTY = "app.backend.url"
        /** The setting the app's COS stand-in reads: its uploads go to this server's object store (CosStorage). */
        const val COS_URL_PROPERTY = "cos.server.url"
        val gson: Gson = GsonBuilder().serializeNulls().create()

        @JvmStatic
        fun start(state: BackendState = BackendState()): BackendServer =
            BackendServer(state).also { it.http.start() }
    }
}

/** A body sent as it is, outside the JSON envelope (e.g. an event stream). */
class RawBody(val contentType: String, val text: String)

/** A business rejection (HTTP 200, code != 200) unless [httpStatus] says otherwise (401 for a missing or stale token). */
class ApiError(val code: Int, message: String, val httpStatus: Int = 200, val data: Any? = null) : RuntimeException(message)

fun fail(message: String, code: Int = 400): Nothing = throw ApiError(code, message)

typealias Handler = (Call) -> Any?

/** Routes by method and path; a path registered as "/a/b/" + "*" matches any deeper path ([Call.tail] holds the rest). */
class Router {
    private val routes = HashMap<String, Handler>()

    fun get(path: String, handler: Handler) { routes["GET $path"] = handler }
    fun post(path: String, handler: Handler) { routes["POST $path"] = handler }
    fun put(path: String, handler: Handler) { routes["PUT $path"] = handler }

    fun find(call: Call): Handler? {
        routes["${call.method} ${call.path}"]?.let { return it }
        var prefix = call.path
        while (prefix.contains('/')) {
            prefix = prefix.substringBeforeLast('/')
            routes["${call.method} $prefix/*"]?.let {
                call.tail = call.path.removePrefix("$prefix/").split('/')
                return it
            }
        }
        return null
    }
}

/** One request: query, JSON or form body, headers, and the signed-in user behind its Blade-Auth token. */
class Call(exchange: HttpExchange, val state: BackendState) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath.trimEnd('/')
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery)
    /** The query as sent (repeated parameters kept). */
    val rawQuery: String? = exchange.requestURI.rawQuery
    val headers: Map<String, String> = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    /** The body as sent (an uploaded object is binary). */
    val bodyBytes: ByteArray = exchange.requestBody.use { it.readBytes() }
    private val rawBody = bodyBytes.decodeToString()
    var tail: List<String> = emptyList()

    /** The body as a JSON object: a JSON body as sent, a form body as its fields; empty when there is none. */
    val body: JsonObject by lazy {
        when {
            rawBody.isBlank() -> JsonObject()
            headers["content-type"].orEmpty().contains("json") ->
                JsonParser.parseString(rawBody).takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            else -> JsonObject().apply { parseForm(rawBody).forEach { (k, v) -> addProperty(k, v) } }
        }
    }

    /** A parameter from the query or the body; blank counts as absent. */
    fun param(name: String): String? =
        (query[name] ?: body.get(name)?.takeIf { it.isJsonPrimitive }?.asString)?.trim()?.takeIf { it.isNotEmpty() }

    fun required(name: String): String = param(name) ?: fail("参数 $name 不能为空")

    /** The session of the Blade-Auth header ("bearer <token>"); HTTP 401 without a live one. */
    fun session(): Session {
        val token = headers["blade-auth"]?.trim()?.split(' ')?.last().orEmpty()
        return state.session(token) ?: throw ApiError(401, "请求未授权", 401)
    }

    fun user(): User = state.user(session().userId) ?: throw ApiError(401, "请求未授权", 401)

    companion object {
        fun parseForm(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
                val k = pair.substringBefore('=')
                val v = pair.substringAfter('=', "")
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
    }
}

fun JsonElement?.str(): String? = this?.takeIf { it.isJsonPrimitive }?.asString
