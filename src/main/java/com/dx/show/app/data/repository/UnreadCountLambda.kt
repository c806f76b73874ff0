/*
 * Suspends to fetch the group permissions for targetId and returns their role.
 */
package com.dx.show.app.data.repository

class UnreadCountLambda(
    private val targetId: String
) : suspend () -> Int {
    override suspend fun invoke(): Int {
        return GroupRepository.getGroupPermissions(targetId).role
    }
}
