package com.dx.show.app.data.model.entities

/**
 * 航班详情请求
 */
data class FlightDetailRequest(
    val selectionNo: String = "", // 搜索条件编号
    val tripType: String = "OW", // 行程类型，默认 OW:单程
    val flightInfoId: String = "", // 航班ID
    val flightParam: String = "", // 航班参数
    val adultNum: Int = 1, // 成人数量
    val childNum: Int = 0, // 儿童数量
)
