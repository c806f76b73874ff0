package com.dx.show.app.data.model.entities

/**
 * Api结果包装
 * @property code Int： 响应的状态码
 * @property message String： 用于描述错误信息
 * @property data T?： 请求获取的数据
 * @property isEmptyDataObject Boolean： data是否为空数据对象
 * @property success Boolean： 是否成功
 * @property isDataParseError Boolean： 数据json解析是否异常
 */
data class ApiDataResult<T>(
    /**Int  响应的状态码*/
    val code: Int,
    /**String   用于描述错误信息*/
    val message: String,
    /**T?   请求获取的数据*/
    val data: T?,
    /**  data是否为空数据对象 */
    val isEmptyDataObject: Boolean,

    /**  是否成功 */
    val success: Boolean,
    /**  数据json解析是否异常  */
    val isDataParseError:Boolean
)
