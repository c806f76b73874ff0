/*
 * Wraps one VodImageDetailVO in a nullable imageInfo field that defaults to null.
 */
package com.dx.show.app.data.model.entities

data class VodImageInfoVO(
    val imageInfo: VodImageDetailVO? = null,
)
