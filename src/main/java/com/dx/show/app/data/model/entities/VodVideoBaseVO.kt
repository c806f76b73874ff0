/*
 * Holds the video cover URL, parsed through VodResourceUrlAdapter as a plain string.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter

data class VodVideoBaseVO(
    @JsonAdapter(VodResourceUrlAdapter::class)
    val coverUrl: String? = null,
)
