/*
 * Can be called like a function to make userId the group owner, by delegating to the repository
 * given to the constructor.
 */
package com.dx.show.app.viewmodel

import com.dx.show.app.data.repository.GroupRepository

/**
 * 转移群主。
 */
class TransferOwnerRef(
    private val receiver: GroupRepository,
) {
    suspend operator fun invoke(groupId: String, userId: String) {
        receiver.transferOwner(groupId, userId)
    }
}
