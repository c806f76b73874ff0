package com.dx.show.app.data.model.entities

/**
 * 新增/编辑旅客常用联系人请求体
 */
data class FlightUserPassengerSaveRequest(
    /** id存在=编辑，不存在=新增 */
    val id: Long? = null,
    /** 联系人,乘客类型: ADULT 成人, CHILD 儿童, INFANT 婴儿 */
    val passengerType: String,
    /** 联系人-中文姓名 */
    val name: String = "",
    /** 联系人,英文名 */
    val chinesepinyin: List<FlightChinesePinyinRequest> = emptyList(),
    val idType: Int,
    /** 证件号码 **/
    val idCard: String,
    /** 出生日期 **/
    val birthday: String = "",
    /** 性别 **/
    val gender: Int = 0,
    /** 国籍 **/
    val nationality: String = "",
    /** 国籍类型 **/
    val countryType: String = "",
    val issueNa: String = "",
    /** 证件有效期至 **/
    val idValidDate: String = "",
    /** 联系方式1；中转航线下单，如果预订客户有多位，必填非限制 **/
    val phone: String = "",
    /** 联系方式2 固定"86"同时只给一个常旅就行 **/
    val phoneCode: String = "86",
    /** 联系人别名 **/
    val alias: String = "",
    /** 是否默认联系人 0非默认 1默认 **/
    val isDefault: Int = 0,
    val sortOrder: Int = 0,
    val ename: String = "",
)
