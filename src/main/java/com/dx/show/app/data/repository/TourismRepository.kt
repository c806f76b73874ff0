/*
 * Each call moves to the IO dispatcher, runs a blocking RxHttp GET, and decodes the body with
 * parseApiData using a TypeToken type and a failure message. The two list calls return an empty
 * list when the decoded data is null, while the phone call passes its result through requireData.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.CustomerServicePhoneVO
import com.dx.show.app.data.model.entities.SpecialTourismDetailImageVO
import com.dx.show.app.data.model.entities.SpecialTourismImageVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp
import app.network.TradeRoutes

/** Special tourism products of the life-service tab and the customer-service phones of the flight screens. */
object TourismRepository {
    /**
     * These TypeToken subclasses keep the generic element types available at runtime, so the JSON
     * can be decoded into typed lists and objects.
     */
    private class TourismListType : TypeToken<List<SpecialTourismImageVO>>()
    private class TourismDetailType : TypeToken<List<SpecialTourismDetailImageVO>>()
    private class PhoneType : TypeToken<CustomerServicePhoneVO>()

    /**
     * executeString blocks the thread, which is why the request runs inside
     * withContext(Dispatchers.IO).
     */
    suspend fun getSpecialTourismList(): List<SpecialTourismImageVO> = withContext(Dispatchers.IO) {
        val response = RxHttp.get(TradeRoutes.specialTourismList.url).executeString()
        parseApiData<List<SpecialTourismImageVO>>(response, "获取特价旅游失败", TourismListType().type).data.orEmpty()
    }

    suspend fun fetchTourismDetailImages(tourismId: Long): List<SpecialTourismDetailImageVO> = withContext(Dispatchers.IO) {
        // The product is chosen by the "id" query parameter.
        val response = RxHttp.get(TradeRoutes.specialTourismDetail.url).add("id", tourismId).executeString()
        parseApiData<List<SpecialTourismDetailImageVO>>(response, "获取旅游详情失败", TourismDetailType().type).data.orEmpty()
    }

    suspend fun fetchCustomerServicePhone(): CustomerServicePhoneVO = withContext(Dispatchers.IO) {
        val response = RxHttp.get(TradeRoutes.customerServicePhones.url).executeString()
        // This call gets no empty fallback; its data goes through requireData with the same
        // failure message.
        requireData(parseApiData<CustomerServicePhoneVO>(response, "获取客服电话失败", PhoneType().type), "获取客服电话失败")
    }
}
