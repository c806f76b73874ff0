package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Api响应结果包装
 * @property code Int?     响应的状态码
 * @property success Boolean? 是否成功
 * @property msg String?    用于描述错误信息
 * @property data T? 请求获取的数据
 * @property isDataParseError Boolean  数据json解析是否异常
 */
data class ApiResponse<T>(
    val code: Int? = null,
    val success: Boolean? = null,
    @SerializedName(value = "msg", alternate = ["message"]) val msg: String? = null,
    val data: T? = null ,
    val isDataParseError:Boolean = false
)
