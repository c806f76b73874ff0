package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

// ── 列表响应 ──────────────────────────────────────────────────────────────────
// `flightInfo` 里的字段可通过 `flattenFlightInfo` 回填到根上，见 FlightListModels.kt

data class FlightListVO(
    val total: Int? = null,
    val status: Int? = null,
    @SerializedName(
        value = "flights",
        alternate = ["flightList", "flightInfos", "list", "records", "items", "datas"]
    )
    val flights: List<FlightItemVO>? = null
)
