/*
 * Gathers an upload's provider, identifiers and storage location, with its temporary credentials
 * nested as a separate certificate object.
 */
package com.dx.show.app.data.model.entities

class TencentUploadParameters(
    val provider: UploadProvider? = null,
    val uploadId: String = "",
    val mediaId: String? = null,
    val storageBucket: String = "",
    val storageRegion: String = "",
    val mediaStoragePath: String = "",
    val tempCertificate: TencentUploadCertificate? = null
)
