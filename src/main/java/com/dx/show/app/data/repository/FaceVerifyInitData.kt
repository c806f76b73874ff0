/*
 * Gson model whose certifyId is read from "certifyId" or "CertifyId".
 */
package com.dx.show.app.data.repository

import com.google.gson.annotations.SerializedName

data class FaceVerifyInitData(
    @SerializedName(value = "certifyId", alternate = ["CertifyId"])
    val certifyId: String = "",
)
