package com.dx.show.app.viewmodel

import androidx.annotation.StringRes

/** 文案资源 ID 及可选的格式化参数。 */
data class LifeFlightOrderDetailText(
    @StringRes val resId: Int,
    val arg: String? = null
)
