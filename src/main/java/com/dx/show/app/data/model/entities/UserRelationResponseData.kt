/*
 * Holds a list of user relation entries, empty unless one is supplied.
 */
package com.dx.show.app.data.model.entities

data class UserRelationResponseData(
    val users: List<UserRelationUser> = emptyList()
)
