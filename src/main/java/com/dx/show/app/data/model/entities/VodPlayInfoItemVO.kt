/*
 * Holds one playback URL, read through VodResourceUrlAdapter as an unchanged string.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter

data class VodPlayInfoItemVO(
    @JsonAdapter(VodResourceUrlAdapter::class)
    val playUrl: String? = null,
)
