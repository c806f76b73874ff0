/*
 * Wraps an API result as a code that defaults to 0, two message fields and an optional payload of
 * type T.
 */
package com.dx.show.app.data.model.entities

data class MineCollectionApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val msg: String? = null,
    val data: T? = null
)
