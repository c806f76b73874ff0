/*
 * Fetches WeChat or Alipay app-payment data for an order, switching to the IO dispatcher for each
 * request. Each fetch trims and checks the order id, then posts it as JSON to a route chosen by
 * order type. The response is unwrapped with parseApiData and requireData as an untyped
 * JsonElement. A lenient extension parser then turns that element into a WeChatAppPayOrder or a
 * non-empty pay string. Blank ids and unusable payloads end in exceptions from require or error
 * rather than in null results.
 */
package com.dx.show.app.data.repository

import app.logging.GsonUtils
import app.network.Route
import app.network.TradeRoutes
import com.dx.show.app.core.payment.PaymentOrderType
import com.dx.show.app.core.payment.WeChatAppPayOrder
import com.dx.show.app.core.payment.WeChatPayParams
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

internal object PaymentOrderRepository {

    /**
     * 请求微信 App 支付参数。
     */
    suspend fun fetchWeChatPayOrder(
        orderId: String,
        orderType: PaymentOrderType
    ): WeChatAppPayOrder {
        return withContext(Dispatchers.IO) {
            val normalizedOrderId = orderId.trim()
            // A blank id such as "  " trims to empty, so require throws IllegalArgumentException
            // before any request is sent.
            require(normalizedOrderId.isNotEmpty()) { "缺少订单信息" }

            val responseBody = RxHttp.postJson(wechatEndpointFor(orderType).fullUrl)
                .add("orderId", normalizedOrderId)
                .executeString()

            // Asking for a JsonElement keeps the data untyped, so toWeChatPayOrder can accept
            // either an object or a JSON string.
            parseApiData<JsonElement>(
                responseBody,
                "获取微信支付参数失败",
                object : TypeToken<JsonElement>() {}.type
            ).requireData("获取微信支付参数失败").toWeChatPayOrder()
        }
    }

    /**
     * 请求支付宝订单字符串。
     */
    suspend fun fetchAlipayOrderString(
        orderId: String,
        orderType: PaymentOrderType
    ): String {
        return withContext(Dispatchers.IO) {
            val normalizedOrderId = orderId.trim()
            require(normalizedOrderId.isNotEmpty()) { "缺少订单信息" }

            val responseBody = RxHttp.postJson(alipayEndpointFor(orderType).fullUrl)
                .add("orderId", normalizedOrderId)
                .executeString()

            parseApiData<JsonElement>(
                responseBody,
                "获取支付宝订单失败",
                object : TypeToken<JsonElement>() {}.type
            ).requireData("获取支付宝订单失败").toPayString()
        }
    }

    /**
     * The when has no else branch, so a new PaymentOrderType value fails to compile until this
     * function and alipayEndpointFor both handle it.
     */
    private fun wechatEndpointFor(orderType: PaymentOrderType): Route {
        return when (orderType) {
            PaymentOrderType.FLIGHT -> TradeRoutes.flightPayWxApp
            PaymentOrderType.HOTEL -> TradeRoutes.hotelPayWxApp
            PaymentOrderType.TAXI -> TradeRoutes.taxiPayWxApp
            PaymentOrderType.MOVIE -> TradeRoutes.moviePayWxApp
        }
    }

    private fun alipayEndpointFor(orderType: PaymentOrderType): Route {
        return when (orderType) {
            PaymentOrderType.FLIGHT -> TradeRoutes.flightPayAliApp
            PaymentOrderType.HOTEL -> TradeRoutes.hotelPayAliApp
            PaymentOrderType.TAXI -> TradeRoutes.taxiPayAliApp
            PaymentOrderType.MOVIE -> TradeRoutes.moviePayAliApp
        }
    }

    /**
     * 按多个候选字段名宽松解析返回结构。
     */
    private fun JsonElement.toWeChatPayOrder(): WeChatAppPayOrder {
        // A string payload is parsed only when it is wrapped in braces, for example
        // "{\"orderNo\":\"A1\"}". A string that is not wrapped or does not parse gives null, and
        // so does any array or JSON null, and each of these ends in the error below.
        val root = when {
            isJsonObject -> asJsonObject
            isJsonPrimitive -> asString
                .trim()
                .takeIf { it.startsWith("{") && it.endsWith("}") }
                ?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }

            else -> null
        } ?: error("获取微信支付参数失败：响应数据格式异常")

        // When none of the nested keys hold an object, the root itself is mapped, so both flat and
        // nested responses work.
        val payParamsObject = root.findJsonObject(
            "payParams",
            "payParam",
            "payParameter",
            "wxPayParams"
        ) ?: root

        val payParams = GsonUtils.sharedGson.fromJson(payParamsObject, WeChatPayParams::class.java)
            ?: error("获取微信支付参数失败：响应数据为空")
        // orderNo is read from the root, not from the params object, and is an empty string when
        // no candidate key matches.
        return WeChatAppPayOrder(
            orderNo = root.findString("orderNo", "outTradeNo", "tradeNo"),
            payParams = payParams
        )
    }

    private fun JsonElement.toPayString(): String {
        val rawPayString = when {
            // A primitive is used as the pay string itself, while an object is searched by key.
            // Any other element type yields an empty string and so reaches the error below.
            isJsonPrimitive -> asString.trim()
            isJsonObject -> asJsonObject.findString("payStr", "payString", "orderInfo")
            else -> ""
        }
        return rawPayString.takeIf { it.isNotEmpty() }
            ?: error("获取支付宝订单失败：响应数据为空")
    }

    /**
     * 优先精确匹配字段名，找不到再忽略大小写匹配。
     */
    private fun JsonObject.findJsonObject(vararg keys: String): JsonObject? {
        keys.firstNotNullOfOrNull { key ->
            val value = get(key)
            if (value != null && value.isJsonObject) {
                value.asJsonObject
            } else {
                null
            }
        }?.let { return it }

        // This pass runs only when no exact key held an object. It walks the entries in iteration
        // order, so the first case-insensitive match wins, for example "PayParams" for
        // "payParams".
        entrySet().forEach { (entryKey, value) ->
            if (keys.any { candidate -> candidate.equals(entryKey, ignoreCase = true) } && value.isJsonObject) {
                return value.asJsonObject
            }
        }
        return null
    }

    /**
     * Uses the same two-pass lookup as findJsonObject but accepts primitives, so a number value
     * comes back in its string form. It returns an empty string instead of null when nothing
     * matches.
     */
    private fun JsonObject.findString(vararg keys: String): String {
        keys.firstNotNullOfOrNull { key ->
            val value = get(key)
            if (value != null && value.isJsonPrimitive) {
                // A blank value under an earlier key still wins, because the trimmed empty string
                // is non-null and stops the search.
                value.asString.trim()
            } else {
                null
            }
        }?.let { return it }

        entrySet().forEach { (entryKey, value) ->
            if (keys.any { candidate -> candidate.equals(entryKey, ignoreCase = true) } && value.isJsonPrimitive) {
                return value.asString.trim()
            }
        }
        return ""
    }
}
