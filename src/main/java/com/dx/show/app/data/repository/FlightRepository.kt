/*
 * Wraps the flight-booking backend calls behind suspend functions. Each function builds an RxHttp
 * request to one TradeRoutes endpoint, runs it on the IO dispatcher and turns the returned string
 * into a typed value with parseApiData. Lookups such as search, calendar, insurance, order and
 * passenger pages, and refund rules and fees fall back to a freshly built empty object or list
 * when the response has no data. Confirm, create, detail and save steps instead pass through
 * requireData, so no empty default is built for them. The object keeps no state between calls, so
 * any ordering between steps is left to callers and the server.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.ApiDataResult
import com.dx.show.app.data.model.entities.FlightCalendarRequest
import com.dx.show.app.data.model.entities.FlightCalendarVO
import com.dx.show.app.data.model.entities.FlightConfirmResultVO
import com.dx.show.app.data.model.entities.FlightConfirmVO
import com.dx.show.app.data.model.entities.FlightDetailRequest
import com.dx.show.app.data.model.entities.FlightInsuranceOptionVO
import com.dx.show.app.data.model.entities.FlightIssueConfirmRequest
import com.dx.show.app.data.model.entities.FlightListRequest
import com.dx.show.app.data.model.entities.FlightListVO
import com.dx.show.app.data.model.entities.FlightOrderCancelRequest
import com.dx.show.app.data.model.entities.FlightOrderCreateRequest
import com.dx.show.app.data.model.entities.FlightOrderCreateVO
import com.dx.show.app.data.model.entities.FlightOrderDetailRequest
import com.dx.show.app.data.model.entities.FlightOrderDetailVO
import com.dx.show.app.data.model.entities.FlightOrderPageRequest
import com.dx.show.app.data.model.entities.FlightRefundFeeRequest
import com.dx.show.app.data.model.entities.FlightRefundFeeVO
import com.dx.show.app.data.model.entities.FlightRefundRuleRequest
import com.dx.show.app.data.model.entities.FlightRefundRuleVO
import com.dx.show.app.data.model.entities.FlightRefundSubmitRequest
import com.dx.show.app.data.model.entities.FlightRefundSubmitResult
import com.dx.show.app.data.model.entities.FlightRefundSubmitVO
import com.dx.show.app.data.model.entities.FlightUserPassengerQueryRequest
import com.dx.show.app.data.model.entities.FlightUserPassengerSaveRequest
import com.dx.show.app.data.model.entities.FlightUserPassengerVO
import com.dx.show.app.data.model.entities.FlightValidateRequest
import com.dx.show.app.data.model.entities.PageFlightOrderListVO
import com.dx.show.app.data.model.entities.PageFlightUserPassengerVO
import com.dx.show.app.data.model.entities.ensureApiSuccess
import com.dx.show.app.data.model.entities.flattenFlightInfo
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.TradeRoutes
import rxhttp.wrapper.param.RxHttp
import app.logging.GsonUtils

/**
 * Stateless singleton, so every call depends only on its argument and the server response.
 */
internal object FlightRepository {

    /**
     * The field-by-field body below decides the wire keys here, unlike the serialized-request
     * methods further down.
     */
    suspend fun searchFlights(request: FlightListRequest): FlightListVO = withContext(Dispatchers.IO) {
        // executeString is a blocking RxHttp call, which is why the whole chain sits inside
        // withContext(Dispatchers.IO) and callers may invoke this from the main thread.
        RxHttp.postJson(TradeRoutes.flightSearchList.url)
            .add("tripType", request.tripType)
            .add("depCode", request.depCode)
            .add("arrCode", request.arrCode)
            .add("date", request.date)
            .add("flyNo", request.flyNo)
            .add("acCode", request.acCode)
            .add("adultNum", request.adultNum)
            .add("childNum", request.childNum)
            .add("productType", request.productType)
            .add("cabin", request.cabin)
            .add("needTgq", request.needTgq)
            .apply { request.baseCodeLevel?.takeIf { it > 0 }?.let { add("baseCodeLevel", it) } }
            .executeString()
            .let { payload ->
                parseApiData<FlightListVO>(
                    payload,
                    "查询航班失败",
                    object : TypeToken<FlightListVO>() {}.type
                ).data?.flattenFlightInfo() ?: FlightListVO()
            }
    }

    suspend fun getCalendar(request: FlightCalendarRequest): FlightCalendarVO = withContext(Dispatchers.IO) {
        // Every calendar field is optional on the wire. Any of them that is empty or whitespace
        // only, such as "  ", is omitted rather than sent blank.
        RxHttp.postJson(TradeRoutes.flightSearchCalendar.url)
            .apply {
                request.da.takeIf { it.isNotBlank() }?.let { add("da", it) }
                request.dcity.takeIf { it.isNotBlank() }?.let { add("dcity", it) }
                request.aa.takeIf { it.isNotBlank() }?.let { add("aa", it) }
                request.acity.takeIf { it.isNotBlank() }?.let { add("acity", it) }
                request.traceid.takeIf { it.isNotBlank() }?.let { add("traceid", it) }
            }
            .executeString()
            .let { payload ->
                parseApiData<FlightCalendarVO>(
                    payload,
                    "查询日历价格失败",
                    object : TypeToken<FlightCalendarVO>() {}.type
                ).data ?: FlightCalendarVO()
            }
    }

    /**
     * Uses the same response type and flattening as searchFlights, so one screen model can read
     * both search results and cabin groups.
     */
    suspend fun getCabinGroup(request: FlightDetailRequest): FlightListVO = withContext(Dispatchers.IO) {
        // All six fields are always added, whatever their values. This differs from the filtering
        // done in searchFlights and getCalendar.
        RxHttp.postJson(TradeRoutes.flightSearchDetailCabinGroup.url)
            .add("selectionNo", request.selectionNo)
            .add("tripType", request.tripType)
            .add("flightInfoId", request.flightInfoId)
            .add("flightParam", request.flightParam)
            .add("adultNum", request.adultNum)
            .add("childNum", request.childNum)
            .executeString()
            .let { payload ->
                parseApiData<FlightListVO>(
                    payload,
                    "查询航班详情失败",
                    object : TypeToken<FlightListVO>() {}.type
                ).data?.flattenFlightInfo() ?: FlightListVO()
            }
    }

    suspend fun validateFlight(request: FlightValidateRequest): FlightConfirmVO = withContext(Dispatchers.IO) {
        // The whole request is serialized with the shared Gson instance and its properties become
        // top-level body keys. The keys therefore follow how that Gson names the request's fields.
        RxHttp.postJson(TradeRoutes.flightSearchValidate.url)
            .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
            .executeString()
            .let { payload ->
                requireData(
                    parseApiData<FlightConfirmVO>(
                        payload,
                        "当前航班价格存在变动，请重新选择",
                        object : TypeToken<FlightConfirmVO>() {}.type
                    ),
                    "当前航班价格存在变动，请重新选择"
                )
            }
    }

    /**
     * Plain GET with no parameters. A response without data gives an empty FlightInsuranceOptionVO
     * rather than an error.
     */
    suspend fun getInsuranceProducts(): FlightInsuranceOptionVO = withContext(Dispatchers.IO) {
        RxHttp.get(TradeRoutes.flightInsuranceProducts.url)
            .executeString()
            .let { payload ->
                parseApiData<FlightInsuranceOptionVO>(
                    payload,
                    "获取航意险产品失败",
                    object : TypeToken<FlightInsuranceOptionVO>() {}.type
                ).data ?: FlightInsuranceOptionVO()
            }
    }

    /**
     * The result passes through requireData, so the caller only ever receives the value it returns
     * and never a default-built FlightConfirmResultVO.
     */
    suspend fun confirmIssue(request: FlightIssueConfirmRequest): FlightConfirmResultVO =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightIssueConfirm.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    requireData(
                        parseApiData<FlightConfirmResultVO>(
                            payload,
                            "出票前确认失败",
                            object : TypeToken<FlightConfirmResultVO>() {}.type
                        ),
                        "出票前确认失败"
                    )
                }
        }

    /**
     * Like confirmIssue, the result goes through requireData, so a submitted order never comes
     * back as a freshly constructed FlightOrderCreateVO.
     */
    suspend fun createOrder(request: FlightOrderCreateRequest): FlightOrderCreateVO = withContext(Dispatchers.IO) {
        RxHttp.postJson(TradeRoutes.flightOrderCreate.url)
            .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
            .executeString()
            .let { payload ->
                requireData(
                    parseApiData<FlightOrderCreateVO>(
                        payload,
                        "提交机票订单失败",
                        object : TypeToken<FlightOrderCreateVO>() {}.type
                    ),
                    "提交机票订单失败"
                )
            }
    }

    /**
     * Paging parameters travel inside the serialized request. A page response without data becomes
     * an empty PageFlightOrderListVO.
     */
    suspend fun getOrderPage(request: FlightOrderPageRequest): PageFlightOrderListVO = withContext(Dispatchers.IO) {
        RxHttp.postJson(TradeRoutes.flightOrderPage.url)
            .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
            .executeString()
            .let { payload ->
                parseApiData<PageFlightOrderListVO>(
                    payload,
                    "查询机票订单列表失败",
                    object : TypeToken<PageFlightOrderListVO>() {}.type
                ).data ?: PageFlightOrderListVO()
            }
    }

    /**
     * A detail lookup is treated like a commit step: it uses requireData instead of the
     * empty-object fallback the page query uses.
     */
    suspend fun getOrderDetail(request: FlightOrderDetailRequest): FlightOrderDetailVO = withContext(Dispatchers.IO) {
        RxHttp.postJson(TradeRoutes.flightOrderDetail.url)
            .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
            .executeString()
            .let { payload ->
                requireData(
                    parseApiData<FlightOrderDetailVO>(
                        payload,
                        "查询订单详情失败",
                        object : TypeToken<FlightOrderDetailVO>() {}.type
                    ),
                    "查询订单详情失败"
                )
            }
    }

    /**
     * Missing data yields an empty PageFlightUserPassengerVO, so a passenger list screen can
     * render without a null check.
     */
    suspend fun getPassengerPage(request: FlightUserPassengerQueryRequest): PageFlightUserPassengerVO =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightPassengerPage.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    parseApiData<PageFlightUserPassengerVO>(
                        payload,
                        "获取乘机人列表失败",
                        object : TypeToken<PageFlightUserPassengerVO>() {}.type
                    ).data ?: PageFlightUserPassengerVO()
                }
        }

    /**
     * The saved passenger comes back through requireData, so callers can rely on the value that
     * helper returns rather than a blank default.
     */
    suspend fun savePassenger(request: FlightUserPassengerSaveRequest): FlightUserPassengerVO =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightPassengerSave.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    requireData(
                        parseApiData<FlightUserPassengerVO>(
                            payload,
                            "保存乘机人失败",
                            object : TypeToken<FlightUserPassengerVO>() {}.type
                        ),
                        "保存乘机人失败"
                    )
                }
        }

    /**
     * The anonymous TypeToken is what keeps the List element type; a plain class literal would
     * lose FlightRefundRuleVO through erasure. Missing data becomes an empty list.
     */
    suspend fun getRefundRule(request: FlightRefundRuleRequest): List<FlightRefundRuleVO> =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightRefundRule.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    parseApiData<List<FlightRefundRuleVO>>(
                        payload,
                        "查询退改规则失败",
                        object : TypeToken<List<FlightRefundRuleVO>>() {}.type
                    ).data ?: emptyList()
                }
        }

    /**
     * Same list-with-empty-fallback handling as getRefundRule, applied to FlightRefundFeeVO.
     */
    suspend fun getRefundFee(request: FlightRefundFeeRequest): List<FlightRefundFeeVO> =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightRefundFee.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    parseApiData<List<FlightRefundFeeVO>>(
                        payload,
                        "查询退改手续费失败",
                        object : TypeToken<List<FlightRefundFeeVO>>() {}.type
                    ).data ?: emptyList()
                }
        }

    /**
     * Unlike the other commit steps, this returns both the data and a message, so the server's
     * text can be shown alongside the refund result.
     */
    suspend fun submitRefund(request: FlightRefundSubmitRequest): FlightRefundSubmitResult =
        withContext(Dispatchers.IO) {
            RxHttp.postJson(TradeRoutes.flightRefundSubmit.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    val result = parseApiData<FlightRefundSubmitVO>(
                        payload,
                        "提交退票失败",
                        object : TypeToken<FlightRefundSubmitVO>() {}.type
                    )
                    // The message is kept only when it differs from the fallback text passed to
                    // parseApiData. For example, a message equal to that fallback, or a null one,
                    // becomes an empty string, while any other server text is passed through.
                    FlightRefundSubmitResult(
                        data = requireData(result, "提交退票失败"),
                        message = result.message
                            .takeIf { it != "提交退票失败" }
                            .orEmpty()
                    )
                }
        }

    /**
     * No typed parsing happens here. ensureApiSuccess receives the raw payload and its
     * ApiDataResult<JsonObject> is handed straight to the caller.
     */
    suspend fun cancelFlightOrder(request: FlightOrderCancelRequest): ApiDataResult<JsonObject> =
        withContext(Dispatchers.IO) {
            // The cancel request is serialized like the other request objects, so its wire keys
            // follow the shared Gson's naming.
            RxHttp.postJson(TradeRoutes.flightOrderCancel.url)
                .addAll(GsonUtils.sharedGson().toJsonTree(request).asJsonObject)
                .executeString()
                .let { payload ->
                    ensureApiSuccess(payload, "取消订单失败")
                }
        }

}
