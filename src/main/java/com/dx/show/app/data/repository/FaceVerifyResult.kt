/*
 * Carries a face verification outcome, defaulting to not passed with no sub-code.
 */
package com.dx.show.app.data.repository

data class FaceVerifyResult(
    val passed: Boolean = false,
    val subCode: String? = null,
)
