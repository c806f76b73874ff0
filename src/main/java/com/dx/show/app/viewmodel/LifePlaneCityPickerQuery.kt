package com.dx.show.app.viewmodel

/** 机票城市/机场选择请求。 */
data class LifePlaneCityPickerQuery(
    val regionType: Int,
    val keyword: String,
)
