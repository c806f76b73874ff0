/*
 * Grants or removes admin rights for one group member through the repository given to the
 * constructor, passing isAdmin straight through.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 设置/取消管理员。
 */
class SetAdminRef(
    private val receiver: GroupRepository,
) {
    suspend fun setAdministrator(groupId: String, userId: String, isAdmin: Boolean) {
        receiver.setMemberAdmin(groupId, userId, isAdmin)
    }
}
