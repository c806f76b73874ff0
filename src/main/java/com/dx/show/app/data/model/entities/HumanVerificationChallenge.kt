/*
 * Challenge data for human verification; every field has a non-null default.
 */
package com.dx.show.app.data.model.entities

data class HumanVerificationChallenge(
    val strategy: String = "",
    val required: Boolean = false,
    val key: String = "",
    val image: String = "",
    val appId: String = ""
)
