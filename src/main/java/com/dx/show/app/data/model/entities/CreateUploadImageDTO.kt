/*
 * Describes an image upload request: only imageType is required, text fields default to empty, and
 * cateId and bizType default to null.
 */
package com.dx.show.app.data.model.entities

data class CreateUploadImageDTO(
    val imageType: String,
    val title: String = "",
    val imageExt: String = "",
    val originalFileName: String = "",
    val description: String = "",
    val tags: String = "",
    val cateId: Long? = null,
    val bizType: ImageUploadBizType? = null
)
