/*
 * Wraps the wallet HTTP endpoints as suspend calls that return typed entities: the wallet,
 * withdrawal channels, WeChat and Alipay authorization and binding, withdrawal submission, the
 * bill log and month summaries. Every method switches to ioDispatcher, builds an RxHttp request to
 * a WalletApi URL, awaits the reply as a String, then passes it through parseApiData and
 * requireData with one Chinese failure text and a TypeToken of the expected type. Request data
 * goes out either as fields added to a postJson request or as a string from the shared Gson
 * wrapped in JsonRequestBody. The class holds only the injected session and dispatcher, so no
 * state is kept from one call to the next.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.WalletAlipayAuthInfo
import com.dx.show.app.data.model.entities.WalletAlipayBindRequest
import com.dx.show.app.data.model.entities.WalletLogPage
import com.dx.show.app.data.model.entities.WalletMonthSummary
import com.dx.show.app.data.model.entities.WalletVO
import com.dx.show.app.data.model.entities.WalletWeChatAuthInfo
import com.dx.show.app.data.model.entities.WalletWeChatAuthorization
import com.dx.show.app.data.model.entities.WalletWeChatBindRequest
import com.dx.show.app.data.model.entities.WalletWithdrawRequest
import com.dx.show.app.data.model.entities.WalletWithdrawalChannel
import com.dx.show.app.data.model.entities.WalletWithdrawalVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import app.error.AppException
import app.logging.GsonUtils as JsonCodec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.WalletApi
import okhttp3.RequestBody.Companion.toRequestBody
import rxhttp.toAwait
import rxhttp.wrapper.param.RxHttp

/**
 * Each wallet call reads the auth header, sends it as Blade-Auth, parses the reply and runs
 * session.ensureValid() only after the data parsed without error. The dispatcher can be injected
 * so callers can run these calls on a dispatcher of their choice.
 */
class WalletRepositoryImpl(
    private val session: AuthSession = AuthSession.getInstance(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : WalletRepository {
    /**
     * A GET with no parameters. The String reply becomes a WalletVO through parseApiData, using an
     * explicit TypeToken, and then requireData; both steps carry "获取钱包失败" as their failure text.
     */
    override suspend fun getWallet(): WalletVO = withContext(ioDispatcher) {
        val url = WalletApi.wallet.fullUrl
        val body = RxHttp.get(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .toAwait<String>()
            .await()
            .let { requireData<WalletVO>(parseApiData(it, "获取钱包失败", object : TypeToken<WalletVO>() {}.type), "获取钱包失败") }

        // This is not reached when parsing or requireData throws, so a failed call never runs
        // ensureValid.
        session.ensureValid()
        body
    }

    /**
     * The anonymous TypeToken hands parseApiData the full List<WalletWithdrawalChannel> type,
     * which a plain class literal would lose to generic erasure.
     */
    override suspend fun getWithdrawalChannels(): List<WalletWithdrawalChannel> = withContext(ioDispatcher) {
        val url = WalletApi.withdrawalChannels.fullUrl
        val body = RxHttp.get(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .toAwait<String>()
            .await()
            .let { requireData<List<WalletWithdrawalChannel>>(parseApiData(it, "获取提现渠道失败", object : TypeToken<List<WalletWithdrawalChannel>>() {}.type), "获取提现渠道失败") }

        session.ensureValid()
        body
    }

    /**
     * Queries the WeChat payout authorization of one channel. refreshWeChatAuthorization sends the
     * same single-field body to another endpoint and reads the same reply type.
     */
    override suspend fun getWeChatAuthorization(channelId: String): WalletWeChatAuthorization = withContext(ioDispatcher) {
        // postJson with add() sends channelId as a field of a JSON body rather than as a query
        // parameter.
        val url = WalletApi.wechatQueryAuthorization.fullUrl
        val body = RxHttp.postJson(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .add("channelId", channelId)
            .toAwait<String>()
            .await()
            .let { requireData<WalletWeChatAuthorization>(parseApiData(it, "查询微信收款授权失败", object : TypeToken<WalletWeChatAuthorization>() {}.type), "查询微信收款授权失败") }

        session.ensureValid()
        body
    }

    /**
     * Same request shape as getWeChatAuthorization, but it goes to the wechatAuthorization
     * endpoint and uses its own failure text, "申请微信收款授权失败".
     */
    override suspend fun refreshWeChatAuthorization(channelId: String): WalletWeChatAuthorization = withContext(ioDispatcher) {
        val url = WalletApi.wechatAuthorization.fullUrl
        val body = RxHttp.postJson(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .add("channelId", channelId)
            .toAwait<String>()
            .await()
            .let { requireData<WalletWeChatAuthorization>(parseApiData(it, "申请微信收款授权失败", object : TypeToken<WalletWeChatAuthorization>() {}.type), "申请微信收款授权失败") }

        session.ensureValid()
        body
    }

    /**
     * Again channelId is the only body field, but here the reply data is read as
     * WalletWeChatAuthInfo.
     */
    override suspend fun getWeChatAuthInfo(channelId: String): WalletWeChatAuthInfo = withContext(ioDispatcher) {
        val url = WalletApi.wechatAuthInfo.fullUrl
        val body = RxHttp.postJson(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .add("channelId", channelId)
            .toAwait<String>()
            .await()
            .let { requireData<WalletWeChatAuthInfo>(parseApiData(it, "获取微信绑定参数失败", object : TypeToken<WalletWeChatAuthInfo>() {}.type), "获取微信绑定参数失败") }

        session.ensureValid()
        body
    }

    /**
     * POSTs to the wechatUnbind endpoint and returns the Boolean in the reply data. setBody with a
     * zero-length RequestBody gives the POST an explicit body that carries no bytes.
     */
    override suspend fun checkBindStatus(): Boolean = withContext(ioDispatcher) {
        val url = WalletApi.wechatUnbind.fullUrl
        val body = RxHttp.postBody(url)
            .setBody(ByteArray(0).toRequestBody())
            .addHeader("Blade-Auth", session.authorizationHeader)
            .toAwait<String>()
            .await()
            .let { requireData<Boolean>(parseApiData(it, "解除微信收款绑定失败", object : TypeToken<Boolean>() {}.type), "解除微信收款绑定失败") }

        session.ensureValid()
        body
    }

    override suspend fun bindWeChat(request: WalletWeChatBindRequest): WalletWeChatAuthorization = withContext(ioDispatcher) {
        val url = WalletApi.wechatBind.fullUrl
        // The request is serialized with the shared Gson instance, so its field naming and null
        // handling match the rest of the app's JSON.
        val requestBody = JsonRequestBody(JsonCodec.sharedGson.toJson(request))
        // Of all the calls in this class, only bindWeChat and bindAlipay add the
        // X-Skip-Auth-Refresh header. They are also the only ones that send a prebuilt JSON body
        // instead of adding fields one at a time.
        val body = RxHttp.postBody(url)
            .setBody(requestBody)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .addHeader("X-Skip-Auth-Refresh", "true")
            .toAwait<String>()
            .await()
            .let { requireData<WalletWeChatAuthorization>(parseApiData(it, "绑定微信失败", object : TypeToken<WalletWeChatAuthorization>() {}.type), "绑定微信失败") }

        session.ensureValid()
        body
    }

    /**
     * The Alipay counterpart of getWeChatAuthInfo: channelId goes in a JSON body and the reply is
     * read as WalletAlipayAuthInfo.
     */
    override suspend fun getAlipayAuthInfo(channelId: String): WalletAlipayAuthInfo = withContext(ioDispatcher) {
        val url = WalletApi.alipayAuthInfo.fullUrl
        val body = RxHttp.postJson(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .add("channelId", channelId)
            .toAwait<String>()
            .await()
            .let { requireData<WalletAlipayAuthInfo>(parseApiData(it, "获取支付宝授权参数失败", object : TypeToken<WalletAlipayAuthInfo>() {}.type), "获取支付宝授权参数失败") }

        session.ensureValid()
        body
    }

    /**
     * Uses the same body and header scheme as bindWeChat, but the reply data is a Boolean rather
     * than an authorization object.
     */
    override suspend fun bindAlipay(request: WalletAlipayBindRequest): Boolean = withContext(ioDispatcher) {
        val url = WalletApi.alipayBind.fullUrl
        val requestBody = JsonRequestBody(JsonCodec.sharedGson.toJson(request))
        val body = RxHttp.postBody(url)
            .setBody(requestBody)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .addHeader("X-Skip-Auth-Refresh", "true")
            .toAwait<String>()
            .await()
            .let { requireData<Boolean>(parseApiData(it, "绑定支付宝失败", object : TypeToken<Boolean>() {}.type), "绑定支付宝失败") }

        session.ensureValid()
        body
    }

    override suspend fun submitWithdrawal(request: WalletWithdrawRequest): WalletWithdrawalVO = withContext(ioDispatcher) {
        val url = WalletApi.withdraw.fullUrl
        // addAll copies each top-level property of the request's Gson tree into the JSON body.
        // asJsonObject throws if the request does not serialize to a JSON object. The value kept
        // in requestBody is the parsed WalletWithdrawalVO reply.
        val requestBody = RxHttp.postJson(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .addAll(JsonCodec.sharedGson.toJsonTree(request).asJsonObject)
            .toAwait<String>()
            .await()
            .let { requireData<WalletWithdrawalVO>(parseApiData(it, "申请提现失败", object : TypeToken<WalletWithdrawalVO>() {}.type), "申请提现失败") }

        session.ensureValid()
        requestBody
    }

    /**
     * Declared without override, so callers can reach it only through a WalletRepositoryImpl
     * reference, not through WalletRepository. With the defaults, only size=20 is sent.
     */
    suspend fun getWalletLogs(
        flow: Int? = null,
        month: String? = null,
        cursorId: String? = null,
        size: Int = 20,
    ): WalletLogPage = withContext(ioDispatcher) {
        // flow must be -1..1 when given, page size 1..50
        if ((flow != null && flow !in -1..1) || size !in 1..50) {
            // Bad filters throw before any request is made or ensureValid runs. For example, flow
            // = 2, size = 0 or size = 51 all throw, while flow = null with size = 20 passes.
            throw AppException("400", "钱包账单筛选参数错误")
        }

        val url = WalletApi.walletLogs.fullUrl
        val requestBuilder = RxHttp.get(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
            .add("size", size)
        // A null flow is left out of the query rather than sent empty.
        flow?.let { requestBuilder.add("flow", it) }
        // Blank month and cursorId are treated like null and omitted, so an empty string never
        // reaches the server as a filter.
        month?.takeIf { it.isNotBlank() }?.let { requestBuilder.add("month", it) }
        cursorId?.takeIf { it.isNotBlank() }?.let { requestBuilder.add("cursorId", it) }

        val body = requestBuilder
            .toAwait<String>()
            .await()
            .let { requireData<WalletLogPage>(parseApiData(it, "获取钱包账单失败", object : TypeToken<WalletLogPage>() {}.type), "获取钱包账单失败") }

        session.ensureValid()
        body
    }

    /**
     * Also declared without override. The month strings are sent as given, with no check on their
     * format.
     */
    suspend fun getMonthSummaries(months: List<String>): List<WalletMonthSummary> = withContext(ioDispatcher) {
        val url = WalletApi.monthSummary.fullUrl
        val requestBuilder = RxHttp.get(url)
            .addHeader("Blade-Auth", session.authorizationHeader)
        // A repeated "months" parameter is added once per list entry, in list order, and
        // duplicates are sent as given. An empty list sends no months parameter at all.
        months.forEach { month -> requestBuilder.add("months", month) }

        val body = requestBuilder
            .toAwait<String>()
            .await()
            .let { requireData<List<WalletMonthSummary>>(parseApiData(it, "获取钱包月汇总失败", object : TypeToken<List<WalletMonthSummary>>() {}.type), "获取钱包月汇总失败") }

        session.ensureValid()
        body
    }
}
