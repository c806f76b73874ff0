/*
 * Wraps the recharge HTTP endpoints as suspend functions that switch to the IO dispatcher. Each
 * call awaits the raw response as a String, then passes it with a Gson type token to parseApiData
 * and requireData, using one failure message per endpoint. The two list fetches also filter and
 * sort their results, while the order, payment and sync calls return a single parsed object. No
 * state is kept between calls.
 */
package com.dx.show.app.data.repository

import app.logging.GsonUtils
import app.network.RechargeRoutes
import com.dx.show.app.data.model.entities.RechargeChannelVO
import com.dx.show.app.data.model.entities.RechargeOrderCreateRequest
import com.dx.show.app.data.model.entities.RechargeOrderVO
import com.dx.show.app.data.model.entities.RechargePayVO
import com.dx.show.app.data.model.entities.RechargeProductVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.coroutines.CallAwait
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SmartParser

object RechargeRepository {
    /**
     * Sends type=2 as a query parameter. Keeps only products whose isShowPush() is true and whose
     * id is positive, then orders them ascending by sort.
     */
    suspend fun fetchProducts(): List<RechargeProductVO> = withContext(Dispatchers.IO) {
        val root = CallAwait(
            RxHttp.get(RechargeRoutes.rechargeProducts.url).add("type", 2),
            SmartParser.wrap<String>(String::class.java),
        ).await()
        // The anonymous TypeToken subclass keeps the generic List element type available at
        // runtime, which a plain class literal would lose.
        root.parseApiData<List<RechargeProductVO>>("获取秀推套餐失败", object : TypeToken<List<RechargeProductVO>>() {}.type)
            .requireData("获取秀推套餐失败")
            .filter { it.isShowPush() && it.id > 0L }
            .sortedWith(compareBy<RechargeProductVO> { it.sort })
    }

    /**
     * Keeps a channel only when client is 2, status is 1, id is positive and platform is 1 or 2,
     * so an active channel with platform 3 is dropped. The sort is stable, so channels with equal
     * sort values keep the server's order.
     */
    suspend fun fetchChannels(): List<RechargeChannelVO> = withContext(Dispatchers.IO) {
        val root = CallAwait(
            RxHttp.get(RechargeRoutes.rechargeChannels.url).add("client", 2),
            SmartParser.wrap<String>(String::class.java),
        ).await()
        root.parseApiData<List<RechargeChannelVO>>("获取充值支付渠道失败", object : TypeToken<List<RechargeChannelVO>>() {}.type)
            .requireData("获取充值支付渠道失败")
            .filter { it.client == 2 && it.status == 1 && it.id > 0L && it.platform in 1..2 }
            .sortedWith(compareBy<RechargeChannelVO> { it.sort })
    }

    suspend fun createOrder(
        productId: Long,
        channelId: Long,
        requestNo: String,
        videoId: Long?,
    ): RechargeOrderVO = withContext(Dispatchers.IO) {
        val payload = RechargeOrderCreateRequest(productId, channelId, requestNo, videoId)
        // The request is turned into a Gson JSON tree, and its top-level fields are copied into
        // the JSON body.
        val root = CallAwait(
            RxHttp.postJson(RechargeRoutes.rechargeOrderCreate.url)
                .addAll(GsonUtils.getGson().toJsonTree(payload).asJsonObject),
            SmartParser.wrap<String>(String::class.java),
        ).await()
        root.parseApiData<RechargeOrderVO>("创建秀推订单失败", object : TypeToken<RechargeOrderVO>() {}.type)
            .requireData("创建秀推订单失败")
    }

    /**
     * Sends orderNo as a field of the JSON body.
     */
    suspend fun fetchPayParams(orderNo: String): RechargePayVO = withContext(Dispatchers.IO) {
        val root = CallAwait(
            RxHttp.postJson(RechargeRoutes.rechargeOrderPay.url)
                .add("orderNo", orderNo),
            SmartParser.wrap<String>(String::class.java),
        ).await()
        root.parseApiData<RechargePayVO>("获取充值支付参数失败", object : TypeToken<RechargePayVO>() {}.type)
            .requireData("获取充值支付参数失败")
    }

    suspend fun syncOrder(orderNo: String): RechargeOrderVO = withContext(Dispatchers.IO) {
        val root = CallAwait(
            RxHttp.postJson(RechargeRoutes.rechargeOrderSync.url)
                .add("orderNo", orderNo),
            SmartParser.wrap<String>(String::class.java),
        ).await()
        root.parseApiData<RechargeOrderVO>("同步充值订单失败", object : TypeToken<RechargeOrderVO>() {}.type)
            .requireData("同步充值订单失败")
    }
}
