/*
 * Upload purpose categories, which Gson serializes as the lowercase or camelCase names given.
 */
package com.dx.show.app.data.model.entities

import com.google.gson.annotations.SerializedName

enum class ImageUploadBizType {
    @SerializedName("avatar")
    AVATAR,

    @SerializedName("moment")
    MOMENT,

    @SerializedName("burn")
    BURN,

    @SerializedName("videoCover")
    VIDEO_COVER
}
