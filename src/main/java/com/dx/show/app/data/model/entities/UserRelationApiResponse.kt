/*
 * Generic holder of an integer code (default 0), two nullable message strings and nullable data of
 * type T.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field has a default, so an instance can be built with any of them omitted.
 */
data class UserRelationApiResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val msg: String? = null,
    val data: T? = null
)
