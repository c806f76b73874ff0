/*
 * Wraps the trade endpoints for the daily task center, the paged point log and daily sign-in. Each
 * call runs its blocking HTTP request on the IO dispatcher and decodes the response through
 * parseApiData with a Gson type token. The two fetch calls fall back to an empty object when the
 * response has no data. signIn instead passes its result through requireData and then publishes it
 * on signedTaskCenterUpdates for any collector.
 */
package com.dx.show.app.data.repository

import com.dx.show.app.data.model.entities.PageUserPointLogVO
import com.dx.show.app.data.model.entities.TaskCenterVO
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import rxhttp.wrapper.param.RxHttp
import app.network.TradeRoutes

object TaskCenterRepository {
    private class TaskCenterVOType : TypeToken<TaskCenterVO>()
    private class PageUserPointLogVOType : TypeToken<PageUserPointLogVO>()
    private class SignInTaskCenterVOType : TypeToken<TaskCenterVO>()
    /**
     * One buffered slot and no replay mean that a result emitted with no collector is lost, and a
     * late collector never sees earlier sign-ins.
     */
    private val _signedTaskCenterUpdates = MutableSharedFlow<TaskCenterVO>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val signedTaskCenterUpdates: SharedFlow<TaskCenterVO> = _signedTaskCenterUpdates.asSharedFlow()

    suspend fun fetchTaskCenter(): TaskCenterVO = withContext(Dispatchers.IO) {
        val response = RxHttp.get(TradeRoutes.dailyTaskCenter.url)
            .executeString()
        parseApiData<TaskCenterVO>(response, "获取任务中心失败", TaskCenterVOType().type).data
            ?: TaskCenterVO()
    }

    suspend fun fetchPointLogPage(
        tradeType: Int?,
        startTime: String?,
        endTime: String?,
        current: Int,
        size: Int
    ): PageUserPointLogVO = withContext(Dispatchers.IO) {
        val request = RxHttp.get(TradeRoutes.userPointLogPage.url)
            .add("current", current)
            .add("size", size)
            .add("descs", "create_time")
        tradeType?.let { request.add("tradeType", it) }
        // Blank start or end times are left out rather than sent as empty parameters.
        startTime?.takeIf { it.isNotBlank() }?.let { request.add("startTime", it) }
        endTime?.takeIf { it.isNotBlank() }?.let { request.add("endTime", it) }
        val response = request.executeString()
        parseApiData<PageUserPointLogVO>(response, "获取收益记录失败", PageUserPointLogVOType().type).data
            ?: PageUserPointLogVO()
    }

    suspend fun signIn(): TaskCenterVO = withContext(Dispatchers.IO) {
        val response = RxHttp.postForm(TradeRoutes.dailyTaskSign.url)
            .executeString()
        val signedVO = requireData(
            parseApiData<TaskCenterVO>(response, "签到失败", SignInTaskCenterVOType().type),
            "签到失败"
        )
        _signedTaskCenterUpdates.tryEmit(signedVO)
        signedVO
    }
}
