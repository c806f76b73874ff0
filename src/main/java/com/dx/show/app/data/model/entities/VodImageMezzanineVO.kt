/*
 * Holds a mezzanine image URL, parsed as a plain string through VodResourceUrlAdapter.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter

data class VodImageMezzanineVO(
    @JsonAdapter(VodResourceUrlAdapter::class)
    val fileUrl: String? = null,
)
