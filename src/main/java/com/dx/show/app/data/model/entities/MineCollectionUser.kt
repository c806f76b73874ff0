/*
 * Holds a user's identity and profile text fields as one immutable value.
 */
package com.dx.show.app.data.model.entities

/**
 * Every field is nullable and defaults to null.
 */
data class MineCollectionUser(
    val userId: String? = null,
    val username: String? = null,
    val phone: String? = null,
    val avatar: String? = null,
    val nickname: String? = null,
    val name: String? = null
)
