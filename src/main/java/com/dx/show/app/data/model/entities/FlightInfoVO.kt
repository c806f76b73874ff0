package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

/**
 * 단일 항공편 정보 모델
 */
data class FlightInfoVO(
    val flightInfoId: String? = null,
    val flyNo: String? = null,
    val acCode: String? = null,   // 항공 코드
    val acIcon: String? = null,   // 항공 아이콘
    val acName: String? = null,
    val acSimpleName: String? = null,
    val acFourName: String? = null,
    val acFullName: String? = null,

    val isShare: Int? = null,       // 공동운항 여부
    val isStop: Int? = null,
    val isCancel: Int? = null,      // 취소 여부

    val carrierAcCode: String? = null,
    val carrierAcIcon: String? = null,
    val carrierFlyNo: String? = null,
    val carrierAcSimpleName: String? = null,
    val carrierAcFourName: String? = null,
    val carrierAcFullName: String? = null,

    val depCode: String? = null,
    val depName: String? = null,
    val depTerminal: String? = null,

    val arrCode: String? = null,
    val arrName: String? = null,
    val arrTerminal: String? = null,

    @SerializedName(value = "depDatetime", alternate = ["depDateTime", "depTime", "departureDateTime", "departureTime"])
    val depDatetime: String? = null,

    @SerializedName(value = "arrDatetime", alternate = ["arrDateTime", "arrTime", "arrivalDateTime", "arrivalTime"])
    val arrDatetime: String? = null,
    val duration: Int? = null,

    val model: String? = null,
    val meal: Int? = null,          // 기내식 여부
)
