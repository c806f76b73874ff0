/*
 * Stand-in for the ad service behind the app's own ad SDK (com.ixlabex.trustads, on https://sdk.example/preins/sys/sdk):
 * a small HTTP server on 127.0.0.1 that answers the SDK's three calls with its own envelope ({code: 0, msg, data}):
 * getslot (the remote config: global switches and the ad slots with their sources), adverts (one creative for a
 * source slot, or no fill) and adreport (stores each event). The SDK reaches it through the setting
 * `trustads.server.url` (CoreAdSdk.SERVER_URL_PROPERTY), which the tests and the start command set to [baseUrl].
 * It runs apart from BackendServer because its envelope and host differ from the app's server.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors

class AdServer private constructor() {
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "ad-server").apply { isDaemon = true } }

    /** Every request body the SDK sent, per route. */
    val configRequests: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    val adRequests: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())
    val reports: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/preins/sys/sdk/") { exchange -> handle(exchange) }
        http.executor = executor
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        val raw = exchange.requestBody.use { it.readBytes().decodeToString() }
        val body = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull() ?: JsonObject()
        val reply = when (exchange.requestURI.path.substringAfterLast('/')) {
            "getslot" -> config(body)
            "adverts" -> advert(body)
            "adreport" -> {
                reports += body
                envelope(0, "ok", null)
            }
            else -> null
        }
        val bytes = (reply ?: envelope(10002, "no route", null)).toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun config(request: JsonObject): JsonObject {
        configRequests += request
        if (request.str("appKey").isNullOrBlank() || request.str("channelId").isNullOrBlank()) {
            return envelope(10003, "unknown app", null)
        }
        val slotId = request.str("slotId")
        val slots = JsonArray().apply { SLOTS.filter { slotId == null || it.str("slotId") == slotId }.forEach(::add) }
        if (slots.isEmpty) return envelope(10002, "slot not found: $slotId", null)
        val global = JsonObject().apply {
            addProperty("sdkEnabled", true)
            addProperty("logLevel", "INFO")
            addProperty("privacyCollectEnabled", true)
            addProperty("defaultLoadTimeoutMs", 3000)
            addProperty("reportRetryEnabled", true)
        }
        return envelope(0, "ok", JsonObject().apply {
            addProperty("version", "1")
            add("global", global)
            add("slots", slots)
        })
    }

    /** The creative of the requested source slot; a source slot without one has no fill (10006). */
    private fun advert(request: JsonObject): JsonObject {
        adRequests += request
        if (request.str("oaid").isNullOrBlank()) return envelope(10001, "oaid is required", null)
        val creative = CREATIVES[request.str("sourceSlotId")] ?: return envelope(10006, "no fill", null)
        return envelope(0, "ok", creative)
    }

    private fun envelope(code: Int, msg: String, data: JsonObject?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("msg", msg)
        if (data != null) add("data", data)
    }

    companion object {
        const val URL_PROPERTY = "trustads.server.url"

        /**
         * A reward slot whose first source has nothing to show, so its waterfall falls through to the second,
         * a feed slot whose two sources bid, and a splash slot with one source.
         */
        private val SLOTS: List<JsonObject> = listOf(
            slot("reward_main", "reward_video", "waterfall", source("10000009", 1), source("10000001", 2)),
            slot("feed_main", "feed", "bidding", source("10000002", 1), source("10000003", 2)),
            slot("splash_main", "splash", "waterfall", source("10000004", 1)),
        )

        private val CREATIVES: Map<String, JsonObject> = mapOf(
            "10000001" to creative("ad_reward_1", "Play and earn", 2_000_000),
            "10000002" to creative("ad_feed_low", "Daily picks", 1_000_000),
            "10000003" to creative("ad_feed_high", "Weekend offer", 3_000_000),
            "10000004" to creative("ad_splash", "Good morning", 1_000_000),
        )

        private fun slot(id: String, type: String, rule: String, vararg sources: JsonObject) = JsonObject().apply {
            addProperty("slotId", id)
            addProperty("slotName", id)
            addProperty("slotType", type)
            addProperty("ruleType", rule)
            add("sources", JsonArray().apply { sources.forEach(::add) })
        }

        private fun source(sourceSlotId: String, priority: Int) = JsonObject().apply {
            addProperty("sourceType", "INTERNAL")
            addProperty("mediaId", "show_media")
            addProperty("sourceSlotId", sourceSlotId)
            addProperty("priority", priority)
            addProperty("timeoutMs", 3000)
        }

        private fun creative(adId: String, title: String, priceMicros: Long) = JsonObject().apply {
            addProperty("adId", adId)
            addProperty("title", title)
            addProperty("desc", "$title, sponsored")
            addProperty("ctaText", "Open")
            addProperty("landingUrl", "https://sdk.example/landing/$adId")
            addProperty("bidPriceMicros", priceMicros)
        }

        @JvmStatic
        fun start(): AdServer = AdServer().also { it.http.start() }
    }
}

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
