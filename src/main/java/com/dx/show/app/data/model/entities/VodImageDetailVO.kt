/*
 * Pairs an image URL, which Gson reads through VodResourceUrlAdapter, with mezzanine details.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.JsonAdapter

data class VodImageDetailVO(
    @JsonAdapter(VodResourceUrlAdapter::class)
    val url: String? = null,
    val mezzanine: VodImageMezzanineVO? = null,
)
