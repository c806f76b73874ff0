package com.dx.show.app.data.repository

import app.network.TradeRoutes
import com.dx.show.app.data.model.entities.parseApiData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.wrapper.param.RxHttp

/**
 * The play/earn entry of this device: the app's server answers the earn-task entry, for the device's
 * ZX id and OpenID from TrustAds, with the URL of the playable page; null when it offers none.
 */
internal object DeviceAuthRepository {
    suspend fun fetchPlayOpenId(zxId: String, openId: String): String? = withContext(Dispatchers.IO) {
        val response = RxHttp.get(TradeRoutes.earnTaskEntry.url)
            .add("zxId", zxId)
            .add("openId", openId)
            .executeString()
        parseApiData<String>(response, "获取试玩入口失败", String::class.java).data?.takeIf { it.isNotBlank() }
    }
}
