package com.dx.show.app.data.model.entities

// ── 列表请求 ──────────────────────────────────────────────────────────────────

data class FlightListRequest(
    val tripType: String = "OW",
    val depCode: String,
    val arrCode: String,
    val date: String,
    val flyNo: String = "",
    val acCode: String = "",
    val adultNum: Int = 1,
    val childNum: Int = 0,
    val productType: String = "",
    val cabin: String = "",
    val baseCodeLevel: Int? = null,
    val needTgq: Int = 0
)
